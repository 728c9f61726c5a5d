package com.valtevik.webhelp.feedback.chatbot;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.chatbot.console.AnsiColors;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.openai.OpenAiClient;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.theokanning.openai.completion.chat.ChatCompletionRequest;
import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.service.OpenAiService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a chatbot
 */
public abstract class AbstractChatbot implements Chatbot, AnsiColors {
  /**
   * The Logger for this class
   */
  private static final Logger LOG = LoggerFactory.getLogger(AbstractChatbot.class);
  /**
   * Id of this conversation (chat)
   */
  private String conversationId = UUID.randomUUID().toString();

  /**
   * The list of messages
   */
  protected List<ChatMessage> messages = Collections.synchronizedList(new ArrayList<ChatMessage>());
  /**
   * The id of the version
   */
  protected Integer versionId;
  /**
   * A product documentation searcher for the current version
   */
  protected ChatSearchService chatbotContext;
  
  /**
   * Version service
   */
  private VersionService versionService;

  /**
   * The OpenAI config object.
   */
  private OpenAiClient openAiSettings;

  /**
   * List of messages to show in the UI
   */
  protected List<OutputUIMessageDTO> outputMessages = Collections.synchronizedList(new ArrayList<>());
  /**
   * A flag that tells us if the processing was stopped
   */
  protected volatile boolean stopRequested = false;

  /**
   * Creates a chatbot for the current version
   * @param versionId Id of the version
   */
  public AbstractChatbot(
      Integer versionId, 
      VersionService versionService,
      OpenAiClient openAiSettings, 
      ChatSearchService chatbotContext) {
    super();
    this.versionId = versionId;
    this.openAiSettings = openAiSettings;
    this.versionService = versionService;
    this.chatbotContext = chatbotContext;
  }

  /**
   * @return The versionId associated to this instance.
   */
  @Override
  public Integer getVersionId() {
    return versionId;
  }

  /**
   * A new client on every call, with the API key of the organization that owns this version and a
   * 30 second timeout.
   */
  public OpenAiService createOpenAiService() {
    String apiKey = openAiSettings.getApiKey(this.getOrganizationId2());
    OpenAiService service = openAiSettings.createOpenAiService(apiKey, Duration.ofSeconds(30));
    return service;
  }

  /**
   * Returns the version for this chatbot.
   * @return the version for this chatbot.
   */
  public Version getVersion() {
    return versionService.findVersionById(versionId);
  }

  /**
   * 
   * @return The organization that owns the version for this chatbot
   */
  public Integer getOrganizationId2() {
    // Resolves version, then site, then organization anew on each call.
    return this.getSite2().getOrganizationId();
  }

  /**
   * @return Gets the site of the version for this chatbot
   */
  protected Site getSite2() {
    return this.getVersion().getSite();
  }

  /**
   * One non-streamed answer at temperature 0 with a single choice; the first choice's message is
   * returned. Functions are added only when requested.
   */
  protected ChatMessage requestChatCompletion(List<ChatMessage> messages, boolean includeFunctions) {
    String model = this.openAiSettings.getModel(this.getOrganizationId2());
    ChatCompletionRequest.ChatCompletionRequestBuilder builder = ChatCompletionRequest.builder()
        .model(model)
        .messages(messages)
        .temperature(0.d)
        .n(1)
        .logitBias(new HashMap<>());
    if (includeFunctions) {
      addFunctions(builder);
    }
    ChatCompletionRequest chatCompletionRequest = builder.build();
    ChatMessage chatMessage =
        createOpenAiService().createChatCompletion(chatCompletionRequest)
        .getChoices()
        .get(0)
        .getMessage();
    return chatMessage;
  }

  /**
   * Gets a response for the given user query.
   * @param messageId The id of the message being produced.
   * @param messages messages to send to OpenAI.
   * @param chatListener A callback to be notified of the status
   * @return A response to the user query
   * 
   * @throws StoppedException Processing was stopped
   */
  protected ChatMessage streamChatCompletion(String messageId, List<ChatMessage> messages, ChatListener chatListener) throws StoppedException {

    String model = this.openAiSettings.getModel(this.getOrganizationId2());
    ChatCompletionRequest.ChatCompletionRequestBuilder builder = ChatCompletionRequest.builder()
        .model(model)
        .messages(messages)
        .temperature(0.d)
        .n(1)
        .maxTokens(1000)
        .logitBias(new HashMap<>());

    // Iterating a synchronized list needs its lock held by hand. Progress is estimated as
    // characters divided by 4, so 400 characters report 100.
    synchronized (messages) {
      for (ChatMessage m : messages) {
        if (m.getContent() != null && !m.getContent().isEmpty()) {
          chatListener.onProgress(m.getContent().length() / 4);
        }
      }
    }
    // Unlike requestChatCompletion, the streamed request always offers the functions.
    this.addFunctions(builder);

    ChatCompletionRequest chatCompletionRequest = builder.build();

    try {
      OpenAiService openAiService = createOpenAiService();
      ChatMessage chatMessage =
          openAiService.mapStreamToAccumulator(openAiService.streamChatCompletion(chatCompletionRequest))
          .doOnNext(accumulator -> {
            String content = accumulator.getMessageChunk().getContent();

            if (content != null) {
              chatListener.onReference(messageId, content);
            }
            // The stop flag is checked after each chunk. Throwing here ends the stream with an
            // error, and blockingGet wraps the checked exception, hence the cause check below.
            if (stopRequested) {
              throw new StoppedException();
            }
          })
          .doOnError(Throwable::printStackTrace)
          .doOnComplete(System.out::println)
          .lastElement()
          .blockingGet()
          .getAccumulatedMessage();
      if (chatMessage.getContent() != null && !chatMessage.getContent().isEmpty()) {
        chatListener.onProgress(chatMessage.getContent().length() / 4);
      }
      return chatMessage;
    } catch (Exception e) {
      Throwable cause = e.getCause();
      // A stop reports "Stopped." to the listener and surfaces as the declared StoppedException;
      // any other failure is rethrown unchanged.
      if (cause instanceof StoppedException) {
        chatListener.onStart("Stopped.");
        throw (StoppedException) cause;
      } else {
        throw e;
      }
    }
  }

  private void addFunctions(ChatCompletionRequest.ChatCompletionRequestBuilder builder) {
    // Add functions, if any
    List<ChatFunction> functions = getFunctions();
    // With a null or empty list the request carries no functions and no function_call field;
    // otherwise the model decides whether to call one.
    if(functions != null && functions.size() > 0) {
      builder
      .functions(functions)
      .functionCall(new ChatCompletionRequest.ChatCompletionRequestFunctionCall("auto"));
    }
  }

  /**
   * @return The functions.
   */
  protected List<ChatFunction> getFunctions() {
    // By default there are no functions; subclasses override this to offer them.
    return new ArrayList<>();
  }

  /**
   * Tells the chatbot to stop processing the current query.
   */
  @Override
  public void stop() {
    stopRequested = true;    
  }

  @Override
  public String getConversationId() {
    return conversationId;
  }

  /**
   * Gets the transcript of this conversation.
   * @return  The transcript of this conversation.
   */
  @Override
  public String getTranscript() {
    String transcript;
    // The lock is held for the whole iteration over the synchronized list.
    synchronized(messages) {
      transcript = toTranscript(this.messages, true);
    }
    return transcript;
  }

  /**
   * Generates a transcript.
   * 
   * @param messages messages
   * 
   * @return the transcript
   */
  public static String toTranscript(List<ChatMessage> messages, boolean addNewLines) {
    // Each message gives its role line, then the function call if there is one, else the content.
    // addNewLines adds two more line breaks between messages.
    StringBuilder transcript = new StringBuilder();
    for (ChatMessage chatMessage : messages) {
      transcript.append(chatMessage.getRole());
      transcript.append("\n");
      if (chatMessage.getFunctionCall() != null) {
        transcript.append(chatMessage.getFunctionCall());
      } else {
        transcript.append(chatMessage.getContent());
      }
      transcript.append("\n");
      if (addNewLines) {
        transcript.append("\n");
        transcript.append("\n");
      }
    }
    return transcript.toString();
  }

  @Override
  public String toString() {
    return "Chatbot - " + this.getConversationId();
  }

  /**
   * Tries to extract an object of the desired type from the given raw text.
   * Can be helpful when the model returns some weird text around the JSON.
   * 
   * @param <T> The type of object we want to extract.
   * @param raw The JSON object and some other garbage around.
   * @param type The type of object we want to extract.
   * @return The extracted JSON object. 
   * @throws JsonProcessingException
   */
  protected static <T> T parseJson(
      String raw, 
      Class<T> type) throws JsonProcessingException {
    ObjectMapper objectMapper = new ObjectMapper();
    T explanation;
    try {
      explanation = objectMapper.readValue(raw, type);
    } catch (JsonProcessingException e) {
      // Greedy and DOTALL: it takes everything from the first "{" to the last "}". "Sure: {"a":1}
      // done" gives {"a":1}. A second parse failure propagates.
      Pattern pattern = Pattern.compile("\\{.*\\}", Pattern.DOTALL);
      Matcher matcher = pattern.matcher(raw);

      if (matcher.find()) {
        String jsonPart = matcher.group();
        return objectMapper.readValue(jsonPart, type);
      } else {
        throw e;
      }
    }
    return explanation;
  }

  public String getBaseUrl() {
    // Throws EntityNotFoundException when the version has no default base URL.
    BaseUrl baseUrl = getVersion().getDefaultBaseUrl().orElseThrow(() -> 
    new EntityNotFoundException(ApiErrorMessage.DEFAULT_BASE_URL_NOT_FOUND));
    return baseUrl.getUrl();
  }

  @Override
  public List<OutputUIMessageDTO> getOutputMessages() {
    return outputMessages;
  }

  @Override
  public void addOutputMessage(OutputUIMessageDTO messageDTO) {
    // Messages with the same id are merged so that streamed chunks build one message. A null id
    // always appends. Null new content leaves the existing text unchanged.
    synchronized (outputMessages) {
      if (messageDTO != null) {
        String messageId = messageDTO.getId();
        if(messageId == null) {
          outputMessages.add(messageDTO);
        } else {
          Optional<OutputUIMessageDTO> messageInConversation =
              outputMessages.stream()
              .filter(m -> messageId.equals(m.getId()))
              .findFirst();
          if (messageInConversation.isPresent()) {
            OutputUIMessageDTO messageDTO2 = messageInConversation.get();
            String content = messageDTO2.getContent();
            String content2 = messageDTO.getContent();
            if (content != null) {
              if (content2 != null) {
                messageDTO2.setContent(content + content2);
              }
            } else {
              messageDTO2.setContent(content2);
            }
          } else {
            outputMessages.add(messageDTO);
          }
        }
      }
    }
  }

  @Override
  public void setMessageValid(String messageId, boolean valid) {
    if (messageId != null) {
      // A null or unknown id does nothing.
      synchronized (outputMessages) {
        Optional<OutputUIMessageDTO> messageInConversation =
            outputMessages.stream()
            .filter(m -> messageId.equals(m.getId()))
            .findFirst();
        if (messageInConversation.isPresent()) {
          OutputUIMessageDTO messageInConversation2 = messageInConversation.get();
          messageInConversation2.setValid(valid);
        }
      }
    }
  }

  /**
   * @see com.valtevik.webhelp.feedback.chatbot.Chatbot#clearMessages()
   */
  @Override
  public void clearMessages() {
    // Only the UI message list is emptied here.
    this.outputMessages.clear();
  }

  /**
   * Exception thrown when the chat processing was stopped.
   */
  public static class StoppedException extends Exception {
    /**
     * Checked, so every caller of the streaming path must handle a stop.
     */
    private static final long serialVersionUID = 1L;
  }
}
