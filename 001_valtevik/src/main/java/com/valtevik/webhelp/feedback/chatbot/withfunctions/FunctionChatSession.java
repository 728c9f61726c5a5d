package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchCacheService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryDTO;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.assistant.AssistantReplyType;
import com.valtevik.webhelp.feedback.assistant.UpdateAssistantThreadDTO;
import com.valtevik.webhelp.feedback.chatbot.AbstractChatbot;
import com.valtevik.webhelp.feedback.chatbot.ChatListener;
import com.valtevik.webhelp.feedback.chatbot.SearchResultsHtml;
import com.valtevik.webhelp.feedback.chatbot.TopicFormatter;
import com.valtevik.webhelp.feedback.chatbot.resources.PromptResources;
import com.valtevik.webhelp.feedback.chatbot.search.SearchException;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResultItem;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResults;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.v6.functions.EditBoardFunctions;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.EditFunction;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionProvider;
import com.valtevik.webhelp.feedback.openai.OpenAiClient;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.completion.chat.ChatFunctionCall;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.completion.chat.ChatMessageRole;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
 * Version of the chat session that uses function calling.
 *
 */
public class FunctionChatSession extends AbstractChatbot implements EditFunction, TopicSearcher {
  /**
   * Logger.
   */
  private static final Logger LOG2 = LoggerFactory.getLogger(FunctionChatSession.class);

  /**
   * The message sent when the chatbot provides an invalid response.
   */
  private static final String MISMATCH_REPLY =
      "I'm sorry, but it seems my previous response may not fully match"
          + " the information found in the "
          + " topics I've read from the current publication.";

  /**
   * Message to indicate that relevant information is available on the chat board and the chatbot
   * should generate a response based on it. This message is intended to guide the chatbot to formulate
   * the final answer using the information that has been gathered and is present on the board.
   */
  protected static final String BOARD_READY_MESSAGE = "The requested information is now in the above knowledge board." +
      "\nLet's respond to the current question.";

  /**
   * Added as a FunctionChatMessage, so the next board refresh strips it from the history along
   * with the board messages.
   */
  protected static final String RESPOND_PROMPT =
      "Let's respond to the current question. If the answer is not found yet, edit the board to make it as small as possible by removing topics that are not necessary in order to formulate a response. For example you can suggest to delete some of the topics and add more topics from the documentation, the result of a search, using the API.";

  /**
   * Warning telling the chatbot that the knowledge board is full and it must edit its content
   * to make it more compact.
   */
  private static final String BOARD_FULL_MESSAGE =
      "The board is full! We need to edit the board using the API editing functions to make the board more compact, but try keep the topics would be useful next.\n";

  /**
   * The LLM function executor.
   */
  protected FunctionProvider functionExecutor = new EditBoardFunctions(this);

  /**
   * Maximum documents to send to the LLM.
   * This is also the maximum number of topics that can get from a single search result.
   */
  private int maxDocuments = 10;

  /**
   * Maximum characters that can be sent from the LLM to the knowledge board.
   */
  private int maxChars = 45000;

  private AssistantThreadService threadService;

  private int topicLimit = 30;

  protected Integer threadId = -1;

  protected KnowledgeBoard knowledgeBoard;

  /**
   * Create a constructor with minimal params that gives sensible default values to the dependencies
   *
   * @param versionId      The documentation version.
   * @param versionService Service for documentation versions.
   * @param openAiClient   Interface to the AI chat API.
   * @param searchService  Service used to search the documentation.
   */
  public FunctionChatSession(Integer versionId,
                             VersionService versionService,
                             OpenAiClient openAiClient,
                             ChatSearchService searchService) {
    // The board is sized from this value, so it sets both the LLM document limit and the
    // per-search topic limit.
    this(versionId,
        versionService,
        openAiClient,
        searchService,
        10);
  }

  /**
   * Constructor.
   *
   * @param versionId      The documentation version.
   * @param versionService Service for documentation versions.
   * @param openAiClient   Interface to the AI chat API.
   * @param searchService  Service used to search the documentation.
   * @param maxDocuments   Maximum documents to send to the LLM.
   */
  public FunctionChatSession(Integer versionId,
                             VersionService versionService,
                             OpenAiClient openAiClient,
                             ChatSearchService searchService,
                             int maxDocuments) {
    super(versionId, versionService, openAiClient, searchService);
    this.maxDocuments = maxDocuments;
    // maxChars still holds its field default of 45000 here, because field initialisers run before
    // this constructor body.
    knowledgeBoard = new KnowledgeBoard(maxDocuments,
        maxChars,
        getBaseUrl(),
        this,
        BOARD_FULL_MESSAGE);
  }

  protected ChatListener uiListener;

  /**
   * Send a message to the chat bot. The text of the latest user question is provided in the prompt
   * parameter.
   *
   * @param prompt The user question.
   * @param uiListener    The receiver of the response from the chatbot.
   */
  @Override
  public void sendMessage(InputUIMessageDTO prompt, Integer versionId,
                          ChatListener uiListener) {
    // Cleared at the start of every question, so a stop request only ends the question that is
    // running.
    stopRequested = false;
    String userMessageContent = prompt.getContent();
    this.uiListener = uiListener;
    try {
      uiListener.onError(null);
      // Append the prompt to the chat messages
      if (messages.isEmpty()) {
        // The system prompt is added only when the history is empty, so it is built once per
        // conversation or after clearMessages.
        messages.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), buildSystemPrompt()));
        messages.add(new ChatMessage(ChatMessageRole.USER.value(), userMessageContent));
        uiListener.onFinish(userMessageContent);
        if (threadService != null) {
          threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(),
              getConversationId(), this.threadId, userMessageContent,
              AssistantReplyType.USER_REPLY, versionId, false, null));
        }
      } else {
        messages.add(new ChatMessage(ChatMessageRole.USER.value(), userMessageContent));
        uiListener.onFinish(userMessageContent);
        if (threadService != null) {
          threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(),
              getConversationId(), this.threadId, userMessageContent,
              AssistantReplyType.USER_REPLY, versionId, false, null));
        }
      }
      // A FunctionChatMessage, so it is stripped the next time an edit refreshes the board
      // messages.
      messages.add(new FunctionChatMessage(ChatMessageRole.SYSTEM.value(),
          RESPOND_PROMPT));

      ChatMessage reply = new ChatMessage(ChatMessageRole.ASSISTANT.value(), "??");
      boolean respondedWithoutFullBoard = false;
      int knowledgeBoardCount = 0;
      // Every round trip counts, including retries after the hostname error below. A question that
      // needs an eleventh round fails with TOPICS_NOT_FOUND.
      final int MAX_BOARD_ATTEMPTS = 10;

      // Only the seen-content memory is reset; the topics from earlier questions stay on the
      // board. Content seen during earlier questions can be added again.
      knowledgeBoard.resetSeenContent();

      boolean invalidReply = false;
      String requestId = null;
      while (!respondedWithoutFullBoard) {
        if (MAX_BOARD_ATTEMPTS <= knowledgeBoardCount) {
          throw new RelevantInfoNotFoundException(ErrorMessages.TOPICS_NOT_FOUND);
        }
        knowledgeBoardCount += 1;

        // Set before the request so a plain text reply ends the loop. Only a completed function
        // call or the hostname retry set it back to false.
        respondedWithoutFullBoard = true;
        try {
          LOG2.info("Waiting for an response..");
          requestId = UUID.randomUUID().toString();
          reply = streamChatCompletion(requestId, messages, uiListener);

          // The reply, including a function call, goes into the history before the call runs, so
          // the next round sees what was asked.
          messages.add(reply);
          LOG2.info("Got the response, let's see if is a function call.");

          ChatFunctionCall fc = reply.getFunctionCall();
          if (fc != null) {
            uiListener.onStart("Executing " + fc.getName());
            uiListener.onStart("Arguments " + fc.getArguments());
            try {
              functionExecutor.getExecutor().executeAndConvertToMessage(fc);
              // Executor failures skip this line, so a function that throws never forces another
              // round.
              respondedWithoutFullBoard = false;

              // Marked as a FunctionChatMessage, so a later board refresh removes it again.
              messages.add(new FunctionChatMessage(ChatMessageRole.ASSISTANT.value(),
                  BOARD_READY_MESSAGE));
            } catch (RuntimeException ex) {
              // If we got a FunctionException it means is an exception provided by us to inform the
              // assistant about the problem
              Throwable cause = ex.getCause();
              // A FunctionException cause goes back to the model and the UI as text. The loop
              // still ends because the flag stays true, and reply keeps the function-call message.
              if (cause instanceof FunctionException) {
                String errorCtx = ((FunctionException) cause).getMessage();
                ChatMessage response = new ChatMessage(ChatMessageRole.ASSISTANT.value(), errorCtx);
                messages.add(response);
                uiListener.onInfo(errorCtx);
                reportError(versionId, errorCtx);
              } else {
                // Any other runtime failure reaches the catch below and is rethrown unless it is
                // the hostname error.
                throw ex;
              }
            }
          } else {
            // Only plain text replies are checked. The request id is passed in the conversation id
            // position.
            invalidReply = checkIntrospection(messages, reply.getContent(), requestId,
                uiListener);
          }
        } catch (Exception e) {
          // An SSLPeerUnverifiedException cause whose message names api.openai.com is treated as
          // transient. It is retried and counts toward the attempt limit.
          Throwable GoAwayException = e.getCause();
          if (GoAwayException instanceof SSLPeerUnverifiedException
              && GoAwayException.getMessage() != null
              && GoAwayException.getMessage().contains("Hostname api.openai.com not verified")) {
            respondedWithoutFullBoard = false;
            LOG2.error(e.getMessage(), e);
          } else {
            throw e;
          }
        }
      }

      // Replies without text are not stored, for example when the loop ended on a failed function
      // call.
      if (threadService != null && StringUtils.hasText(reply.getContent())) {
        threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(),
            getConversationId(), threadId, reply.getContent(), AssistantReplyType.ASSISTANT_REPLY,
            versionId, invalidReply, requestId));
        if (invalidReply) {
          // Recorded after the reply and chained on the thread id that was just returned, so the
          // invalidation follows the reply it refers to.
          threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(),
              getConversationId(), threadId, MISMATCH_REPLY,
              AssistantReplyType.INVALIDATE_REPLY, versionId, false, null));
        }
      }

      if (searchSummaryReporter != null) {
        // The first flag is set only in reportError and the second only when introspection rejects
        // a reply.
        searchSummaryReporter.saveSearchSummary(new AssistantSearchSummaryDTO(getVersionId(),
            getConversationId(), false, false, false));
      }
      if (searchLogger != null && StringUtils.hasText(reply.getContent())) {
        searchLogger.cacheResponse(getVersion(), getConversationId(), userMessageContent, reply.getContent());
      }
    } catch (StoppedException e) {
      LOG2.info("Chat stopped", e);
      uiListener.onStart(e.getMessage());
    } catch (RelevantInfoNotFoundException e) {
      LOG2.error(e.getMessage(), e);
      uiListener.onInfo(e.getMessage());
      reportError(versionId, e.getMessage());
      // The finally block still runs after this return.
      return;
    } catch (Exception e) {
      String errorMsg = e.getMessage();
      // The code goes into both the log line and the user text, so a user report can be matched to
      // the stack trace. Example: "AI-ERR-" followed by a random UUID.
      String errorCode = ErrorMessages.newErrorCode();
      if (errorMsg != null) {
        errorMsg = errorCode + ": " + errorMsg;
      } else {
        errorMsg = errorCode;
      }
      LOG2.error(errorMsg, e);
      StringBuilder sb = new StringBuilder(ErrorMessages.GENERIC_ERROR);
      sb.append(MessageFormat.format(ErrorMessages.ID_SUFFIX, errorCode));
      reportError(versionId, sb.toString());
      uiListener.onInfo(sb.toString());
    } finally {
      // Runs on every path, including stop and errors.
      uiListener.onWarning(null);
    }
  }

  /**
   * Each stored entry replaces threadId with the id returned, so later entries chain onto it.
   */
  private void reportError(Integer versionId, String message) {
    if (threadService != null) {
      threadId = threadService.saveReply(new UpdateAssistantThreadDTO(getVersionId(),
          getConversationId(), threadId,
          message, AssistantReplyType.ERROR_REPLY, versionId, false, null));
    }
    if (searchSummaryReporter != null) {
      searchSummaryReporter.saveSearchSummary(new AssistantSearchSummaryDTO(getVersionId(),
          getConversationId(), true, false, false));
    }
  }

  /**
   * @return The chat functions exposed to the LLM.
   */
  @Override
  protected List<ChatFunction> getFunctions() {
    // Returns an empty list if the executor field has not been initialised yet, for example while
    // the superclass constructor is still running.
    return (functionExecutor != null) ? functionExecutor.getFunctions() : Collections.emptyList();
  }

  /**
   * Applies an edit on the knowledge board.
   *
   * @param edit The edit.
   * @throws SearchException
   * @throws RelevantInfoNotFoundException
   */
  @Override
  public void apply(Edit edit) throws RelevantInfoNotFoundException, SearchException {
    // The board is edited before the messages are rebuilt, so the history always shows the edited
    // state.
    knowledgeBoard.applyEdit(edit);
    // Locks on the list object that is current now; addMessages swaps in a new list.
    synchronized (messages) {
      // Add all topics that are new to the board and removed the previous ones.
      knowledgeBoard.refreshBoardMessages(messages);
    }
    // uiListener is set only by sendMessage, so this needs a message to be in progress.
    uiListener.onDebug(knowledgeBoard.toHtml());
  }

  /**
   * Build the system prompt setting up the LLM instructions.
   *
   * @return The system prompt.
   * @throws IOException
   */
  protected String buildSystemPrompt() throws IOException {

    // Fills the ${...} placeholders of the template. Placeholders with no entry here stay as
    // literal text.
    Map<String, String> params = new HashMap<>();
    params.put("maxDocs", String.valueOf(maxDocuments));
    params.put("maxChars", String.valueOf(maxChars));
    params.put("siteTitle", getSite2().getName());
    params.put("siteLanguage", getVersion().getTextSearchLanguage());
    params.put("currentDateTime", formatCurrentDateTime());
    StringSubstitutor sub = new StringSubstitutor(params);
    return sub.replace(loadPromptTemplate("main"));
  }

  private static String buildPromptTemplate(String messageType, String query) throws IOException {

    Map<String, String> params = new HashMap<>();
    // With no query, ${query} stays in the template unchanged.
    if (query != null) {
      params.put("query", query);
    }
    params.put("currentDateTime", formatCurrentDateTime());
    StringSubstitutor sub = new StringSubstitutor(params);
    return sub.replace(loadPromptTemplate(messageType));
  }

  private static String formatCurrentDateTime() {
    // Locale.ENGLISH keeps the month name from depending on the server locale.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy MMMM dd HH:mm:ss",
        Locale.ENGLISH);
    LocalDateTime now = LocalDateTime.now();

    return formatter.format(now);
  }

  private static String loadPromptTemplate(String messageType) throws IOException {
    // "main" reads /prompts/chatbot_main_system.txt; a null type reads
    // /prompts/chatbot_system.txt.
    String templatePath = "/prompts/chatbot";
    if (messageType != null) {
      templatePath = templatePath + "_" + messageType;
    }

    return PromptResources.read(templatePath + "_system.txt");
  }

  @Override
  public void clearMessages() {
    super.clearMessages();
    // The board must also be removed.
    knowledgeBoard.clear();
    // The chat starts now.
    messages.clear();
    // Reset the thread ID <= clear the information about the current conversation
    threadId = -1;
  }

  /**
   * Check the chatbot answer asking it to validate again the answer and set a flag for the
   * response to be invalidated.
   *
   * @param lastResponse Last chatbot reply.
   * @param uiWriter     User interface chat writer.
   * @throws StoppedException User stopped the current session.
   * @throws IOException      Error communicating with OpenAI API.
   */
  private boolean checkIntrospection(List<ChatMessage> messages, String lastResponse,
                                     String conversationId, ChatListener uiWriter)
      throws StoppedException, IOException {
    boolean responseInvalidated = false;
    // Works on a copy, so the checked reply and the check prompt never enter the conversation.
    // Only MISMATCH_REPLY is added to the real list.
    List<ChatMessage> introspectMessages = new ArrayList<>(messages);
    introspectMessages
        .add(new ChatMessage(ChatMessageRole.SYSTEM.value(), lastResponse));
    String userMsgContent = buildPromptTemplate("introspection", null);
    introspectMessages
        .add(new ChatMessage(ChatMessageRole.USER.value(), userMsgContent));
    String assistantMsg = requestChatCompletion(introspectMessages, false).getContent();
    // A missing reply, a null parse result or a reply that is not JSON all count as valid.
    if (assistantMsg != null) {
      ObjectMapper mapper = new ObjectMapper();
      try {
        IntrospectionResponse introspectionResponse =
            mapper.readValue(assistantMsg, IntrospectionResponse.class);
        if (introspectionResponse != null && !introspectionResponse.isValid()) {
          uiWriter.onStart("The assistant is not sure about the response");
          messages
              .add(new ChatMessage(ChatMessageRole.ASSISTANT.value(), MISMATCH_REPLY));
          uiWriter.onSource(UUID.randomUUID().toString(), true, MISMATCH_REPLY,
              conversationId);
          responseInvalidated = true;
          if (searchSummaryReporter != null) {
            searchSummaryReporter.saveSearchSummary(new AssistantSearchSummaryDTO(
                getVersionId(), getConversationId(), false, true, false));
          }
        }
      } catch (IOException e) {
        // This is our way to detect that the response is not JSON.
        if (LOG2.isDebugEnabled()) {
          LOG2.debug(
              "Could not parse the introspection response as JSON. Content:\n {} \n Reason: {}",
              assistantMsg, e.getMessage(), e);
        }
      }
    }
    return responseInvalidated;
  }

  @Override
  public Integer getThreadId() {
    return this.threadId;
  }

  @Override
  public void addMessages(List<ChatMessage> messages) {
    // Replaces the whole list with a copy instead of appending to it.
    this.messages = new ArrayList<>(messages);
  }

  @Override
  public void setOutputMessages(List<OutputUIMessageDTO> outputMessages) {
    this.outputMessages = new ArrayList<>(outputMessages);
  }

  public void setThreadService(AssistantThreadService threadService) {
    this.threadService = threadService;
  }

  private AssistantSearchSummaryService searchSummaryReporter;

  /**
   * Caches the replies to search queries, for the search summaries; <code>null</code> caches none.
   */
  private AssistantSearchCacheService searchLogger;

  public void setSearchLogger(AssistantSearchCacheService searchLogger) {
    this.searchLogger = searchLogger;
  }

  public void setSearchSummaryReporter(
      AssistantSearchSummaryService searchSummaryReporter) {
    this.searchSummaryReporter = searchSummaryReporter;
  }

  @Override
  public KnowledgeBoard getKnowledgeBoard() {
    return knowledgeBoard;
  }

  @Override
  public void setVersionId(Integer versionId) {
    this.versionId = versionId;
  }

  @Override
  public SearchResults search(String query, String userReply) throws SearchException {
    uiListener.onStart("Searching for: " + query);
    // Fetches up to topicLimit (30) hits; the selection step below narrows them to at most
    // maxDocuments.
    SearchResults results = chatbotContext.search(query, getVersionId(), topicLimit);
    SearchResults finalResults = selectSearchResults(results, query, userReply);
    // Create a summary using the full results and the proposed results.
    List<SearchResultItem> selectedItems = finalResults.getItems();
    List<SearchResultItem> items = results.getItems();
    // Send the full search results to the UI as internal info.
    String resultsHtml = SearchResultsHtml.buildResultsHtml(query, items, selectedItems, getBaseUrl());
    // Send the selected search results as summary that will be sent to the user.
    String summary = SearchResultsHtml.formatSelectionSummary(items, selectedItems);
    uiListener.onChunk(resultsHtml, true, summary);

    if (threadService != null) {
      threadService.saveSearchResults(threadId, summary, resultsHtml);
    }
    return finalResults;
  }

  /**
   * Select the search results to be included on the knowledge board.
   *
   * @param results     Search results.
   * @param query       The query to search for.
   * @param userReply   The user question, response, input.
   *
   * @return Selected search results.
   */
  private SearchResults selectSearchResults(SearchResults results, String query, String userReply) {

    // A separate one-off request; nothing here enters the conversation history.
    List<ChatMessage> messages = new ArrayList<>();
    messages.add(new ChatMessage(ChatMessageRole.SYSTEM.value(),
        "You are DORYSEL." +
            "\nDORYSEL is a documentation reader assistant." +
            "\nDORYSEL takes a list of topics from documentation."
            +
            "\nFor each topic is specified their title, the path in the documentation (breadcrumb), short description and file name." +
            "\nDORYSEL also takes a query or a question from the user." +
            "\nBased on the query, DORYSEL proposes a list of maximum " +
            maxDocuments
            + " documents, by specifying a JSON array containing the indexes of the selected documents, one based."
            +
            "\nIt always replies with an object containing a JSON array as the 'selected' property." +
            "The array may be empty if none of the documents looks promising.  Example {\"selected\":[4, 3, 5, 6]}" +
            "Now DORYSEL will receive the user question and the list of topics.\n\n"));

    // We give it the original user question, not the search query.
    String aiQuestion = (userReply != null) ? userReply : query;
    // The user reply is preferred over the search query when present.
    messages.add(new ChatMessage(ChatMessageRole.USER.value(), aiQuestion));
    messages
        .add(new ChatMessage(ChatMessageRole.USER.value(), TopicFormatter.formatTopics(results.getItems())));

    // Call the AI to determine the list of indexes of the selected topics in the search results.
    String response = requestChatCompletion(messages, false).getContent();

    SearchResultsSelectionInfo selectionInfo = null;
    try {
      selectionInfo = parseJson(response, SearchResultsSelectionInfo.class);
    } catch (IOException e) {
      // A reply that cannot be parsed is logged and handled by the top-documents fallback below.
      LOG2.error("Cannot parse as JSON the response from the search result selection agent: `{}`", response, e);
    }

    List<SearchResultItem> selectedResults = new ArrayList<>();
    List<SearchResultItem> items = results.getItems();
    boolean responseIsUsable = selectionInfo != null && selectionInfo.isUsable();
    if (responseIsUsable) {
      List<Integer> indexes = new ArrayList<>();
      // One-based to match the prompt. Numbers out of range or repeated are ignored, and search
      // order wins. Example: {"selected":[4, 3]} gives items 3 then 4.
      int index = 1;
      for (SearchResultItem searchResultItem : items) {
        if (selectionInfo.getSelected().contains(index)) {
          selectedResults.add(searchResultItem);
          indexes.add(index);
        }
        index++;
      }

      uiListener.onStart("Selected from the search results: " + indexes);
    } else {
      // The assistant was not able to determine promising topics. We will use the top ones instead.
      int documentCount = items.size();
      // Example: 30 hits with maxDocuments 10 keep the first 10; 4 hits keep all 4.
      selectedResults.addAll(results.getItems().subList(0, Math.min(documentCount, maxDocuments)));
      uiListener
          .onStart("The assistant has not identified promising topics in the search results. Will use the top documents.");
    }
    return new SearchResults(selectedResults);
  }
}
