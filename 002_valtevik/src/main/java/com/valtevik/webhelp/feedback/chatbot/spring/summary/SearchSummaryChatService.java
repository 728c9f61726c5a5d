package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import com.valtevik.feedback.database.entities.AssistantSearchCache;
import com.valtevik.feedback.database.entities.TextSearchIndex;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchCacheService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryDTO;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.ChatSession;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.KnowledgeBoard;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.search.TextSearchIndexDTO;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.theokanning.openai.completion.chat.ChatMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service manages the creation and continuation of AI summary chats. 
 * The chatbot instances are stored in memory during their respective sessions. 
 * When a user closes the chat, the contents are saved to the database, allowing 
 * the assistant to continue the conversation.
 */
@Service
public class SearchSummaryChatService {
  private static final Logger log = LoggerFactory.getLogger(SearchSummaryChatService.class);

  @Autowired
  private OpenAIConnectionDetailsService openAiClient;

  @Autowired
  private ChatSearchService chatSearchService;



  /**
   * Stores each search summary instance during its validity.
   */
  private HashMap<String, SearchSummaryChat> chatbotsById = new HashMap<>();

  @Autowired
  private VersionService versionService;

  @Autowired
  private AssistantSearchSummaryService assistantSummaryService;

  @Autowired
  private AssistantSearchCacheService searchCacheService;

  @Autowired
  private AssistantThreadService assistantThreadService;

  @Autowired
  private TextSearchIndexService textSearchIndexService;

  /**
   * Create a new AI search summary with specific processing functions for the search query.
   * 
   * @param version The Version object to which this service is  associated.
   * @return The new search summary chat.
   */
  public SearchSummaryChat createChatbot(Version version) {
    // The chat is registered under its session id before it is returned. This lets findChatbot
    // resolve the id the controller hands to the client.
    Integer versionId = version.getVersionId();
    SearchSummaryChat searchSummaryChat = new SearchSummaryChat(versionId, versionService, openAiClient, chatSearchService);
    searchSummaryChat.setSummaryService(assistantSummaryService);
    searchSummaryChat.setSearchLogger(searchCacheService);
    synchronized (this) {
      chatbotsById.put(searchSummaryChat.getSessionId(), searchSummaryChat);
    }
    return searchSummaryChat;
  }

  /**
   * Continue a AI Search Summary Assistant that was stored in the database.
   *
   * @param chatSession
   *          The current chat session.
   * @param chatbotId
   *          The ID of the chatbot.
   * @param saveCurrent
   *          Whether the chatbot should be re-created from the cache.
   * @param currentUser
   *          The current user.
   * @param version
   *          The version of the chatbot.
   */
  public void continueChat(ChatSession chatSession, String chatbotId, boolean saveCurrent, User currentUser, Version version) {
    if (log.isDebugEnabled()) {
      log.debug("continue to chat "+ chatbotId);
    }
    // Yields either the in-memory chat or a new one rebuilt from a cache entry. On null nothing
    // happens and the current session stays open.
    SearchSummaryChat chatbot = resolveChatbot(chatbotId, saveCurrent, version);
    if(chatbot != null) {
      // Close the current chat session.
      chatSession.close();

      // Initialize the new chat session with the loaded chatbot's data.
      List<ChatMessage> chatMessages = chatbot.getMessages();
      KnowledgeBoard functions = chatbot.getFunctions();
      List<OutputUIMessageDTO> outputMessages = chatbot.getOutputMessages();
      //Save current session
      if(outputMessages != null) {
        // Stores the current session's output messages under its session id and user. currentUser
        // must be non-null here.
        chatSession.setChatHistory(assistantThreadService.saveMessages(outputMessages, version.getVersionId(), chatSession.getSessionId(), currentUser.getId()));
      }
      assistantSummaryService.saveSummary(new AssistantSearchSummaryDTO(version.getVersionId(), chatbot.getSessionId(), false, false, true));

      // Load and continue an inactive chatbot session.
      chatSession.setChatHistory(chatMessages);
      chatSession.setMessages(outputMessages);
      // Copies function state into the session's own KnowledgeBoard instead of replacing it.
      chatSession.getFunctions().copyFrom(functions);  
      if (log.isDebugEnabled()) {
        log.debug("Chatbot id on continue "+ chatSession.getSessionId());
      }
    }
  }

  /**
   * Resolves the appropriate chatbot based on whether the request originates from the cache or not.
   * 
   * @param chatbotId
   *          The unique identifier of the chatbot to retrieve or create.
   * @param continueFromCache
   *          A boolean indicating whether the chatbot should be continued from a cached state.
   *          If true, the method will attempt to retrieve the chatbot from the cache.
   * 
   * @return
   *         The resolved {@link SearchSummaryChat} instance. This may be:
   *         <ul>
   *           <li><b>The chatbot found by ID</b> if caching is not requested or no cached chatbot is found.</li>
   *           <li><b>A new chatbot re-created from cache</b> if caching is requested and a cache entry exists.</li>
   *         </ul>
   */
  private SearchSummaryChat resolveChatbot(String chatbotId, boolean continueFromCache, Version version) {
    SearchSummaryChat chatbot = null;
    if (!continueFromCache) {
      chatbot = findChatbot(chatbotId);
    } else {
      // The cache lookup is scoped to the version. Without an entry, it falls back to the
      // in-memory chat, which may also be absent.
      AssistantSearchCache cache = searchCacheService.findCacheByChatbotId(version, chatbotId);
      if (cache == null) {
        chatbot = findChatbot(chatbotId);
      } else {
        // The rebuilt chat gets a new session id and is registered like any created bot. Only two
        // output messages are restored, the user query followed by the cached answer.
        chatbot = createChatbot(version);
        OutputUIMessageDTO userMessage =  new OutputUIMessageDTO(cache.getSearchQuery());
        userMessage.setType("user");
        OutputUIMessageDTO aiMessage = new OutputUIMessageDTO(cache.getResponse());
        aiMessage.setType("assistant");
        chatbot.setOutputMessages(List.of(userMessage, aiMessage));
      }
    }
    return chatbot;
  }


  /**
   * Find an existing chatbot by id.
   * 
   * @param chatbotId The id of the chatbot to find.
   * @return The chatbot or <code>null</code> if not found.
   */
  synchronized SearchSummaryChat findChatbot(String chatbotId) {
    return chatbotsById.get(chatbotId);
  }

  /**
   * Removes the chatbots created more than a day ago.
   */
  public synchronized void removeExpiredChatbots() {
    // The cutoff is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms, which still fits in int
    // arithmetic.
    long expired = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
    for (Iterator<Map.Entry<String, SearchSummaryChat>> iterator = chatbotsById.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<String, SearchSummaryChat> entry = iterator.next();
      SearchSummaryChat chatbot = entry.getValue();
      if(chatbot.getCreatedAt() < expired) {
        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // being walked.
        iterator.remove();
      }
    }
  }

  /**
   * Job to remove the cache for the index that was created.
   */
  public void refreshSearchCaches() {
    List<TextSearchIndex> allIndexes = textSearchIndexService.getAllIndexes();
    for (TextSearchIndex index : allIndexes) {
      // Each index is handled separately, so a failure for one version is logged and the remaining
      // versions are still processed.
      try {
        TextSearchIndexDTO luceneDto = textSearchIndexService.getIndexDTOByVersion(index.getVersion().getVersionId());
        // Passes the index's last indexed date, the same date getCachedResponse checks freshness
        // against.
        searchCacheService.deleteVersionCache(index.getVersion(), luceneDto.getLastIndexedDate());
      } catch (Exception e) {
        log.warn("Error while removing the search assistant cache for version: " + index.getVersion().getVersionId(), e);
      }
    }
  }
}
