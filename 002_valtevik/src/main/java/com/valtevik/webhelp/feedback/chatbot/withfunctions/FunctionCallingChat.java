/*
 * Runs chat turns against the OpenAI model, letting the model call editKnowledgeBoard until it
 * answers without a function call. respond seeds the history with a system prompt built from a
 * template, then appends the user question and a respond directive, and loops. Each streamed reply
 * is either a function call or a final answer. A function call runs through the provider, which
 * calls back into apply to change the knowledge board and refresh its messages. A final answer is
 * checked by a second, introspection completion. search queries the search service, retries once
 * with a model-corrected Lucene query on client errors, and has the model pick the relevant
 * results; both apply and search use the listener, so they expect respond to have set it first,
 * while the thread, summary and cache services are optional and skipped when null.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webhelp.feedback.assistant.AssistantReplyType;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchCacheService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryDTO;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.assistant.UpdateAssistantThreadDTO;
import com.valtevik.webhelp.feedback.chatbot.BaseChat;
import com.valtevik.webhelp.feedback.chatbot.ChatCallback;
import com.valtevik.webhelp.feedback.chatbot.EntryRenderer;
import com.valtevik.webhelp.feedback.chatbot.TopicFormatter;
import com.valtevik.webhelp.feedback.chatbot.b.ResourceReader;
import com.valtevik.webhelp.feedback.chatbot.c.SearchException;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResultItem;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResults;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.v6.functions.EditBoardFunctionProvider;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.EditHandler;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionProvider;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.completion.chat.ChatFunctionCall;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.completion.chat.ChatMessageRole;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Conversational chatbot, using function calling in order to access indexed knowledge.
 */
public class FunctionCallingChat extends BaseChat implements EditHandler, DocumentSearcher {
  /**
   * Logging facility.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(FunctionCallingChat.class);

  /**
   * Shown to the user and stored in the thread when introspection rejects an answer.
   */
  private static final String INVALID_REPLY_TEXT = "I'm sorry, but it seems my previous response may not fully match the information found in the  topics I've read from the current publication.";

  /**
   * Appended as a board message after each successful function call, telling the model to answer
   * using the refreshed board.
   */
  protected static final String BOARD_UPDATED_TEXT = "The requested information is now in the above knowledge board.\n" +
      "Let's respond to the current question.";
  protected static final String RESPOND_PROMPT = "Let's respond to the current question. " +
      "If the answer is not found yet, edit the board to make it as small as possible by removing topics that are not necessary in order to formulate a response. " +
      "For example you can suggest to delete some of the topics and add more topics from the documentation, the result of a search, using the API.";
  /**
   * Handed to the KnowledgeBoard constructor together with the document and character limits.
   */
  private static final String BOARD_FULL_TEXT = "The board is full! We need to edit the board using the API editing functions to make the board more compact, but try keep the topics would be useful next.\n";
  /**
   * Functions that the chat model can use.
   */
  protected FunctionProvider functions = new EditBoardFunctionProvider(this);
  /**
   * For notifying the client about stuff happening.
   */
  protected ChatCallback listener;
  /**
   * The maximum number of documents to use.
   */
  private int maxDocs = 10;
  /**
   * The maximum number of characters to send to the model.
   */
  private int maxChars=45000;
  /**
   * Service that saves the assistant conversations.
   */
  private AssistantThreadService threadService;
  /**
   * Service that can update the summary of some search results.
   */
  private AssistantSearchSummaryService summaryService;
  /**
   * Optional cache; when set, each non-empty final answer is stored through it along with the
   * question.
   */
  private AssistantSearchCacheService searchLogger;
  /**
   * The ID of the current assistant thread.
   */
  protected Integer threadId = -1;

  /**
   * Holds the documents gathered for the model; created in the constructor with maxDocs and
   * maxChars as limits, and cleared by reset.
   */
  protected KnowledgeBoard knowledgeBoard;
  /**
   * Number of hits requested from the search service per query, before selectResults narrows them
   * down.
   */
  private int maxResults=30;
  
  public FunctionCallingChat(Integer organizationId, VersionService versionService, OpenAIConnectionDetailsService openAIFacade, ChatSearchService lunrSearch) {
    // Uses a default document limit of 10.
    this(organizationId, versionService, openAIFacade, lunrSearch, 10);
  }
  
  public FunctionCallingChat(Integer organizationId, VersionService versionService, OpenAIConnectionDetailsService openAIFacade, ChatSearchService lunrSearch, int maxDocs) {
    super(organizationId, versionService, openAIFacade, lunrSearch);
    // maxDocs must be assigned before the board is created, because the board takes its limit from
    // this field.
    this.maxDocs = maxDocs;
    knowledgeBoard = new KnowledgeBoard(maxDocs, maxChars, getBaseUrl(), this, BOARD_FULL_TEXT);
  }

  /**
   * Respond to a message using the chat model and the book.
   * 
   * @param userMessage       user's message
   * @param organizationId    organization ID
   * @param listener          listener to notify about function calls and responses
   */
  @Override
  public void respond(InputUIMessageDTO userMessage, Integer organizationId, ChatCallback listener) {
    // Clears any stop request left over from an earlier turn so that this turn can run.
    stopped = false;
    String userQuestion = userMessage.getContent();
    this.listener = listener;
    try {
      listener.onResponseStart(null);
      
      // An empty history means a new conversation, so the system prompt is built and placed first;
      // later turns only append the question.
      if(messages.isEmpty()) {
        messages.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), buildSystemPrompt()));
        messages.add(new ChatMessage(ChatMessageRole.USER.value(), userQuestion));
        listener.onUserMessage(userQuestion);
        
        if(threadService != null) {
          // threadId starts at -1 and is replaced by whatever saveReply returns, so each later
          // save passes the latest value back.
          threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(), getSessionId(), threadId, 
              userQuestion, AssistantReplyType.USER_REPLY, organizationId, false, null));
        }
      } else {
        messages.add(new ChatMessage(ChatMessageRole.USER.value(), userQuestion));
        listener.onUserMessage(userQuestion);
        
        if(threadService != null) {
          threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(), getSessionId(), threadId, 
              userQuestion, AssistantReplyType.USER_REPLY, organizationId, false, null));
        }
      }
      // Add the response directive.
      messages.add(new BoardMessage (ChatMessageRole.SYSTEM.value(), RESPOND_PROMPT));
      
      // Initial value only; each attempt replaces it with the streamed reply.
      ChatMessage assistantMessage = new ChatMessage (ChatMessageRole.ASSISTANT.value(), "??");
      
      boolean responseInvalid = false;
      
      boolean done = false;
      knowledgeBoard.clearSeenContents();
      // Every pass counts as an attempt, whether it ends in a function call, an SSL retry or an
      // answer. Passes 1 to 10 run; the eleventh throws NoRelevantTopicsException, which is
      // reported to the user further down.
      int maxAttempts = 10;
      int attempts = 0;
      String responseId = null;
      while(!done) {
        if(attempts >= maxAttempts) {
          throw new NoRelevantTopicsException("Unable to find relevant information in the topics I have reviewed.");
        }
        attempts++;
        
        // The default
        done = true;
        try {
          // Send the messages to ChatGPT.
          LOGGER.info("Waiting for an response..");
          // A fresh id for each reply links the streamed message, the introspection notice and the
          // saved thread entry.
          responseId = UUID.randomUUID().toString();
          assistantMessage = streamResponse(responseId, messages, listener);
          messages.add(assistantMessage);

          LOGGER.info("Got the response, let's see if is a function call.");

          ChatFunctionCall functionCall = assistantMessage.getFunctionCall();
          if (functionCall != null) {
            listener.onInfo("Executing " + functionCall.getName());
            listener.onInfo("Arguments " + functionCall.getArguments());
            try {
              // The returned message is not added to the history; the function's effect reaches
              // the model through apply, which refreshes the board messages in the history.
              functions.getExecutor().executeAndConvertToMessage(functionCall);
              // Update the board.
              messages.add(new BoardMessage (ChatMessageRole.ASSISTANT.value(), BOARD_UPDATED_TEXT));

              // Call again.
              done = false;
            } catch (RuntimeException e) {
              // Send back as message.
              if(e.getCause() instanceof FunctionException) {
                // A FunctionException thrown in the edit lambda arrives as the cause of this
                // RuntimeException. Its message is shown to both model and user, and done stays
                // true, so the turn ends here.
                FunctionException fe = (FunctionException)e.getCause();
                String content = fe.getMessage();
                messages.add(new ChatMessage(ChatMessageRole.ASSISTANT.value(), content));
                listener.onError(content);
                
                reportError(organizationId, content);
              } else {
                // Any other failure leaves this handler and reaches the outer catch below.
                throw e;
              }
            }
          } else {
            // Only a plain answer is checked; a true result marks the reply as invalid when it is
            // saved.
            responseInvalid = checkIntrospection(messages, assistantMessage.getContent(), responseId, listener);
          }
        } catch (Exception e) {
          Throwable cause = e.getCause();
          // Only this hostname-verification failure is retried, and each retry still uses up one
          // of the attempts.
          if (cause instanceof SSLPeerUnverifiedException
              && cause.getMessage() != null
              && cause.getMessage().contains("Hostname api.openai.com not verified")) {
            // Retry due to the temporary problem.
            done = false;
            LOGGER.error(e.getMessage(), e);
          } else {
            throw e;
          }
        }
      }
      
      // Replies without text, such as a function call that ended the loop, are not saved.
      if(threadService != null && StringUtils.hasText(assistantMessage.getContent())) {
        threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(), getSessionId(), threadId, 
            assistantMessage.getContent(), AssistantReplyType.ASSISTANT_REPLY, organizationId, responseInvalid, responseId));
        
        if(responseInvalid) {
          // The invalidation notice follows the answer in the thread, matching what
          // checkIntrospection sent to the listener.
          threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(), getSessionId(), threadId, 
              INVALID_REPLY_TEXT, AssistantReplyType.INVALIDATE_REPLY, organizationId, false, null));
        }
      } 
      if(summaryService != null) {
        // Records a completed turn with all three flags false; reportError sets the first flag and
        // checkIntrospection sets the second.
        summaryService.saveSummary(new AssistantSearchSummaryDTO(getVersionId(), getSessionId(), false, false, false));
      }
      if (searchLogger != null && StringUtils.hasText(assistantMessage.getContent())) {
        searchLogger.cacheResponse(getVersion(), getSessionId(), userQuestion, assistantMessage.getContent());
      }
    } catch (BaseChat.StopChatException e) {
      // A stop is not treated as an error, so only an info message is sent.
      LOGGER.info("Chat stopped", e);
      listener.onInfo(e.getMessage());
    } catch (NoRelevantTopicsException e) {
      LOGGER.error(e.getMessage(), e);
      listener.onError(e.getMessage());
      reportError(organizationId, e.getMessage());
    } catch(Exception e) {
      String message = e.getMessage();
      // The generated id appears both in the log and in the user's message, so a user report can
      // be matched to its stack trace.
      String errorId = ErrorMessages.createErrorId();
      LOGGER.error(message != null? errorId + ": " + message : errorId, e);
      StringBuilder res = new StringBuilder("Oops! Something went wrong while generating a response. Please try again or ask another question.");
      res.append(MessageFormat.format(" (ID: {0})", errorId));
      reportError(organizationId, res.toString());
      listener.onError(res.toString());
    } finally {
      // Runs on every path, pairing with onResponseStart at the top.
      listener.onResponseEnd(null);
    }
  }

  /**
   * Stores the error text in the thread and saves a summary with the first flag set; each step is
   * skipped when its service is absent.
   */
  private void reportError(Integer organizationId, String errorMessage) {
    if(threadService != null) {
      threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(), getSessionId(), threadId, 
          errorMessage, AssistantReplyType.ERROR_REPLY, organizationId, false, null));
    }
    if(summaryService != null) {
      summaryService.saveSummary(new AssistantSearchSummaryDTO(getVersionId(), getSessionId(), true, false, false));
    }
  }

  @Override
  protected List<ChatFunction> getChatFunctions() {
    // Returns an empty list while functions is still null, which holds until this class's field
    // initializers have run.
    return functions != null ? functions.getFunctions() : Collections.emptyList();
  }

  /**
   * Update the board with the specified edit.
   * 
   * @param edit  The edit to apply.
   * @throws NoRelevantTopicsException 
   */
  @Override
  public void apply(Edit edit) throws NoRelevantTopicsException, SearchException  {
    // Called by the function executor during respond; an exception here is turned into a
    // FunctionException by the provider.
    knowledgeBoard.applyEdit(edit);
    
    // Refresh in the message list.
    synchronized (messages) {
      // refreshMessages receives the live history list, so the list is locked while it is updated.
      knowledgeBoard.refreshMessages(messages);
    }
    
    // Uses the listener set by respond, so apply must run during a respond call.
    listener.onBoardChanged(knowledgeBoard.toHtml());
  }

  protected String buildSystemPrompt() throws IOException {
    // The template uses StringSubstitutor's ${name} placeholders; for example, ${maxDocs} becomes
    // 10 with the default limit.
    Map<String, String> values = new HashMap <> ();
    values.put("maxDocs", String.valueOf(maxDocs));
    values.put("maxChars", String.valueOf(maxChars));
    
    values.put("siteTitle", getSite().getName());
    
    String siteLanguageCode = getVersion().getTextSearchLanguage();
    values.put("siteLanguageCode", siteLanguageCode);
    // Turns a language code into an English name, for example "de" into "German".
    values.put("siteLanguageName", new Locale(siteLanguageCode).getDisplayLanguage(Locale.ENGLISH));
    
    StringSubstitutor ss = new StringSubstitutor(values);
    String mainPrompt = loadPrompt("main");
    return ss.replace(mainPrompt);
  }

  private static String loadPrompt(String page) throws IOException {
    // For example, "main" reads the resource /prompts/chatbot_main_system.txt.
    return ResourceReader.readResource(MessageFormat.format("/prompts/chatbot_{0}_system.txt", page));
  }

  @Override
  public void reset() {
    super.reset();
    // Clearing messages makes the next respond treat the conversation as new and rebuild the
    // system prompt; setting threadId to -1 restarts thread saving.
    knowledgeBoard.clear();
    messages.clear();
    threadId = -1;
  }

  /**
   * Makes an introspection call on the input history, based on the last response received.
   * 
   * @param responseId 
   * @param listener
   * @return <code>true</code> if the assistant does not trust the response.
   * @throws BaseChat.StopChatException
   * @throws IOException
   */
  private boolean checkIntrospection(List<ChatMessage> history, String lastAssistantContent, String responseId, ChatCallback listener)
      throws BaseChat.StopChatException, IOException {
    boolean responseInvalid = false;
    // Works on a copy so the introspection prompt never enters the real conversation; only a
    // rejection notice is added to the history.
    List<ChatMessage> introspectionHistory = new ArrayList<>(history);
    introspectionHistory.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), lastAssistantContent));

    String introspectionInstructions = loadPrompt("introspection");
    introspectionHistory.add(new ChatMessage(ChatMessageRole.USER.value(), introspectionInstructions));

    // A non-streamed completion whose content is parsed below as an IntrospectionResponse.
    ChatMessage response = getCompletion(introspectionHistory, false);

    String content = response.getContent();
    if (content != null) {
      ObjectMapper om = new ObjectMapper();
      IntrospectionResponse introspectionResponse;
      try {
        // Content that is not valid JSON is logged at debug level, and the answer is treated as
        // valid.
        introspectionResponse = om.readValue(content, IntrospectionResponse.class);
        if (introspectionResponse != null) {
          if (!introspectionResponse.isValid()) {
            listener.onInfo("The assistant is not sure about the response");
            String messageContent = INVALID_REPLY_TEXT;
            // Added to the real history, so on the next turn the model sees that its answer was
            // flagged.
            history.add(new ChatMessage(ChatMessageRole.ASSISTANT.value(), messageContent));
            listener.onAssistantMessage(UUID.randomUUID().toString(), true, messageContent, responseId);
            
            if(summaryService != null) {
              summaryService.saveSummary(new AssistantSearchSummaryDTO(getVersionId(), getSessionId(), false, true, false));
            }
            
            responseInvalid = true;
          }
        }
      } catch (IOException e) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Could not parse the introspection response as JSON. Content:\n {} \n Reason: {}", content, e.getMessage(), e);
        }
      }
    }
    return responseInvalid;
  }

  @Override
  public Integer getThreadId() {
    return threadId;
  }

  @Override
  public void setMessages(List<ChatMessage> messages) {
    // Copies the list, so later additions made in respond do not change the caller's list.
    this.messages = new ArrayList<>(messages);
  }

  @Override
  public void setOutputMessages(List<OutputUIMessageDTO> messages) {
    this.outputMessages = new ArrayList<>(messages);
  }

  public void setThreadService(AssistantThreadService threadService) {
    this.threadService = threadService;
  }

  public void setSummaryService(AssistantSearchSummaryService summaryService) {
    this.summaryService = summaryService;
  }
  
  public void setSearchLogger(AssistantSearchCacheService searchLogger) {
    this.searchLogger = searchLogger;
  }

  @Override
  public KnowledgeBoard getKnowledgeBoard() {
    return knowledgeBoard;
  }

  @Override
  public void setThreadId(Integer threadId) {
    this.threadId = threadId;
  }

  @Override
  public SearchResults search(String query, String originalMessage) throws SearchException {
    // Do the actual search
    SearchResults results = searchWithFallback(query, originalMessage);
    // Only the selection is returned, but all results are shown to the user, with the selected
    // ones flagged by the renderers.
    SearchResults selected = selectResults(results, query, originalMessage);
    
    List<SearchResultItem> selectedSearchResults = selected.getResults();
    List<SearchResultItem> searchResultItems = results.getResults();
    
    // Convert to HTML
    String searchResultsList = EntryRenderer.renderHtml(results.getQuery(), searchResultItems, selectedSearchResults, getBaseUrl());

    // Convert to text, with selection flags.
    String plainTextContent = EntryRenderer.renderText(searchResultItems, selectedSearchResults);
    
    listener.onSearchResults(searchResultsList, true, plainTextContent);
    
    if(threadService != null) {
      // Saved under the current threadId, which is still -1 if no reply has been saved yet.
      threadService.saveSearchResults(threadId,  plainTextContent, searchResultsList);
    }
    

    return selected;
  }

  private SearchResults searchWithFallback(String query, String originalMessage) throws SearchException {
    SearchResults results = null;
    try {
      listener.onInfo("Searching for: " + query);
      results = searchService.search(query, getVersionId(), maxResults);
    } catch (SearchException e) {
      // Only client errors, such as a query the search service cannot parse, get a corrected
      // retry; other statuses propagate.
      if(e.getHttpStatus().is4xxClientError()) {
        // Give the LLM a hint in order to fix the Lucene query.
        String improvedSearchQuery = fixLuceneQuery(query, originalMessage, e.getCauseMessage());
        // Retries once with the corrected query. A null fix, or one equal to the user's message
        // ignoring case, rethrows the original error, and a failure of the second search is not
        // caught.
        if(improvedSearchQuery != null && !improvedSearchQuery.equalsIgnoreCase(originalMessage)) {
          results = searchService.search(improvedSearchQuery, getVersionId(), maxResults);
        } else {
          throw e;
        }
      } else {
        throw e;
      }
    }
    return results;
  }

  private String fixLuceneQuery(String query, String originalMessage, String errorMessage) {
    String improvedSearchQuery = null;
    try {
      Map<String, String> values = new HashMap<>();
      values.put("userMessage", originalMessage);
      values.put("searchQuery", query);
      values.put("errorMessage", errorMessage);
      values.put("siteLanguageName", new Locale(getVersion().getTextSearchLanguage()).getDisplayLanguage(Locale.ENGLISH));

      // Fills the lucene_query_fixer template with the user message, the failed query, the error
      // text and the site language.
      String luceneQueryFixerSystemPrompt = StringSubstitutor.replace(loadPrompt("lucene_query_fixer"), values);
      
      List<ChatMessage> messages = new ArrayList<>();
      messages.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), luceneQueryFixerSystemPrompt));
      ChatMessage replyToSpellingMistakes = getCompletion(messages, false);
      String newQuery = replyToSpellingMistakes.getContent();

      // The reply is expected as JSON with a query property, for example {"query": "install AND
      // plugin"}.
      SearchQueryDTO searchQueryDTO = parseJson(newQuery, SearchQueryDTO.class);
      improvedSearchQuery = searchQueryDTO.getQuery();
    } catch (IOException ex) {
      // Any IOException in this block is logged, and null is returned, which makes the caller
      // rethrow the search error.
      LOGGER.error(MessageFormat.format("Cannot fix Lucene search query: {0}", query), ex);
    }
    return improvedSearchQuery;
  }


  private SearchResults selectResults(SearchResults results, String query, String originalMessage) {
    // Have an LLM do the selection.

    // improve with LLM.
    List<ChatMessage> messages = new ArrayList<>();
    messages.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), 
        "You are DORYSEL.\nDORYSEL is a documentation reader assistant.\nDORYSEL takes a list of topics from documentation.\nFor each topic is specified their title, the path in the documentation (breadcrumb), short description and file name.\nDORYSEL also takes a query or a question from the user.\nBased on the query, DORYSEL proposes a list of maximum "
        + maxDocs
        + " documents, by specifying a JSON array containing the indexes of the selected documents, one based.\nIt always replies with an object containing a JSON array as the 'selected' property.The array may be empty if none of the documents looks promising.  Example {\"selected\":[4, 3, 5, 6]}Now DORYSEL will receive the user question and the list of topics.\n\n"));
    // Relevance is judged against the user's unaltered message when there is one, otherwise
    // against the search query.
    String relevantMessage = originalMessage != null? originalMessage : query;
    messages.add(new ChatMessage(ChatMessageRole.USER.value(), relevantMessage));
    messages.add(
        new ChatMessage(ChatMessageRole.USER.value(), TopicFormatter.formatTopics(results.getResults())));

    // The system prompt asks for one-based indexes as {"selected": [...]}; a reply that cannot be
    // parsed is logged and handled like an empty selection.
    ChatMessage reply = getCompletion(messages, false);
    String replyContent = reply.getContent();
    SearchResultsSelectionInfo improvementResponse = null;
    try {
      improvementResponse = parseJson(replyContent, SearchResultsSelectionInfo.class);
    } catch (IOException e) {
      LOGGER.error("Cannot parse as JSON the response from the search result selection agent: `{}`", replyContent, e);
    }

    List<SearchResultItem> selectedSearchResultItems = new ArrayList<>();
    List<SearchResultItem> searchResultItems = results.getResults();
    if(improvementResponse != null && improvementResponse.hasSelections()) {
      List<Integer> selected = new ArrayList<>();
      // Indexes are one-based. With four results and selected [4, 2], items 2 and 4 are kept in
      // search-result order; indexes outside 1..4 match nothing, and a repeated index adds its
      // item once.
      int index = 1;
      for (SearchResultItem searchResultItem : searchResultItems) {
        if(improvementResponse.getSelected().contains(index)) {
          selectedSearchResultItems.add(searchResultItem);
          selected.add(index);
          
        } 
        index++;
      }
      listener.onInfo("Selected from the search results: " + selected);
    } else {
      // Keep only top maxDocs
      int existingResultsCount = searchResultItems.size();
      // With no usable selection, the first maxDocs results are kept: 30 results with maxDocs 10
      // give the first 10, while 4 results give all 4.
      selectedSearchResultItems.addAll(results.getResults().subList(0, Math.min(existingResultsCount, maxDocs)));
      listener.onInfo("The assistant has not identified promising topics in the search results. Will use the top documents.");
    }
    
    // Carries the search query, not the user's message.
    SearchResults selectedSearchResults = new SearchResults(query, selectedSearchResultItems);
    return selectedSearchResults;
  }

}
