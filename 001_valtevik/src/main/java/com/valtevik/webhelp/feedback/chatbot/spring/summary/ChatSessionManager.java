package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import com.valtevik.feedback.database.entities.AssistantSearchCache;
import com.valtevik.feedback.database.entities.TextSearchIndex;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchCacheService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryDTO;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.Chatbot;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.KnowledgeBoard;
import com.valtevik.webhelp.feedback.openai.OpenAiClient;
import com.valtevik.webhelp.feedback.search.TextSearchIndexDTO;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps every search-summary chatbot in memory, keyed by conversation id, so a later request can
 * resume one by id.
 */
@Service
public class ChatSessionManager {
	
	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ChatSessionManager.class);
	
	@Autowired
	private OpenAiClient openAiClient;
	
	@Autowired
	private ChatSearchService chatSearchService;
	
	
	/**
	 * Entries are added only by createChatbot and removed only by removeExpiredChatbots, about 24
	 * hours after creation.
	 */
	private HashMap<String, SearchSummaryChatbot> chatbots = new HashMap<>();
	
	@Autowired
	private VersionService versionService;
	
	@Autowired
	private AssistantSearchSummaryService assistantSearchSummaryService;
	
	@Autowired
	private AssistantThreadService assistantThreadService;

	@Autowired
	private AssistantSearchCacheService searchCacheService;

	@Autowired
	private TextSearchIndexService textSearchIndexService;

	public synchronized SearchSummaryChatbot createChatbot(Version version) {
		Integer versionId = version.getVersionId();
		SearchSummaryChatbot chatbot = new SearchSummaryChatbot(versionId, versionService, openAiClient, chatSearchService);
		chatbot.setSearchSummaryReporter(assistantSearchSummaryService);
		chatbot.setSearchLogger(searchCacheService);
		// Registered under the chatbot's own conversation id, which is the chatId later passed to
		// continueChat.
		chatbots.put(chatbot.getConversationId(), chatbot);
		return chatbot;
	}

	/**
	 * Copies the stored chatbot's state into the session chatbot. If chatId is unknown or has
	 * expired, nothing happens and the session keeps its messages. With continueFromCache, a summary
	 * served from the cache is rebuilt from its cache entry (the query and the cached answer).
	 */
	public void continueChat(Chatbot sessionChatbot, String chatId, boolean continueFromCache, User user, Version version) {
		if(logger.isDebugEnabled()) {
			logger.debug("continue to chat " + chatId);
		}
		SearchSummaryChatbot chatbot = getChatbot(chatId);
		AssistantSearchCache cache = continueFromCache ? searchCacheService.findCacheByChatbotId(version, chatId) : null;
		if (cache != null) {
			chatbot = createChatbot(version);
			OutputUIMessageDTO userMessage = new OutputUIMessageDTO(cache.getSearchQuery());
			userMessage.setType("user");
			OutputUIMessageDTO aiMessage = new OutputUIMessageDTO(cache.getResponse());
			aiMessage.setType("assistant");
			chatbot.setOutputMessages(List.of(userMessage, aiMessage));
		}
		if (chatbot != null) {
			// The session's earlier messages are dropped first so the copied history does not mix
			// with them.
			sessionChatbot.clearMessages();
			
			List chatMessages = chatbot.getChatMessages();
			KnowledgeBoard knowledgeBoard = chatbot.getKnowledgeBoard();
			List outputMessages = chatbot.getOutputMessages();
			
			if(outputMessages != null) {
				// Output messages are rebuilt against the session's conversation id and go in
				// before the stored chat messages, so that order is kept.
				sessionChatbot.addMessages(assistantThreadService.buildMessages(outputMessages,
						version.getVersionId(), sessionChatbot.getConversationId(), user.getId()));
			}


			// The summary record uses the stored chatbot's conversation id, not the session's.
			assistantSearchSummaryService.saveSearchSummary(new AssistantSearchSummaryDTO(version.getVersionId(),
					chatbot.getConversationId(), false, false, true));

			sessionChatbot.addMessages(chatMessages);
			sessionChatbot.setOutputMessages(outputMessages);
			// The board is copied into the session's existing board rather than replaced.
			sessionChatbot.getKnowledgeBoard().copyFrom(knowledgeBoard);			
			
			if(logger.isDebugEnabled()) {
				logger.debug("Chatbot id on continue " + sessionChatbot.getConversationId());
			}
			
		}
	}
	
	/**
	 * Returns the chatbot with the given id.
	 * @param chatId The chatbot id.
	 * @return The chatbot, or <code>null</code> if there is none with this id.
	 */
	synchronized SearchSummaryChatbot getChatbot(String chatId) {
		return chatbots.get(chatId);
	}
	
	/**
	 * Removes the cached search summary answers of each indexed version that are older than its
	 * last indexing.
	 */
	public void refreshSearchCaches() {
		for (TextSearchIndex index : textSearchIndexService.getAllIndexes()) {
			// A failure for one version is logged and the other versions are still processed.
			try {
				TextSearchIndexDTO indexDTO = textSearchIndexService.getIndexDTOByVersion(index.getVersion().getVersionId());
				searchCacheService.deleteVersionCache(index.getVersion(), indexDTO.getLastIndexedDate());
			} catch (Exception e) {
				logger.warn("Error while removing the search assistant cache for version: " + index.getVersion().getVersionId(), e);
			}
		}
	}

	// Method to remove expired chatbots
	public synchronized void removeExpiredChatbots() {
		// Set the expiration duration to 24 hours (in milliseconds)
		long expirationDuration = 24 * 60 * 60 * 1000;  // 24 hours

		// Compute the current time
		long currentTime = System.currentTimeMillis();

		// Calculate the expiration threshold
		long expirationTime = currentTime - expirationDuration;

		// Iterate over the entries and remove the expired chatbots
		Iterator<Map.Entry<String, SearchSummaryChatbot>> iterator = chatbots.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, SearchSummaryChatbot> entry = iterator.next();
			SearchSummaryChatbot chatbot = entry.getValue();

			long chatbotCreationTime = chatbot.getCreationTime();

			// If the chatbot has expired, remove it
			if (chatbotCreationTime < expirationTime) {
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				iterator.remove();  // This removes the entry from the map
			}
		}
	}
}
