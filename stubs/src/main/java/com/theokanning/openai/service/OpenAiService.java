/*
 * Stand-in for the class of the same name in com.theokanning.openai-gpt3-java:service 0.18.2. That
 * class builds its JSON mapper, in its static initializer, from PropertyNamingStrategy.SNAKE_CASE, a
 * field that the Jackson of Spring Boot 3.5 no longer has, so the class cannot load here. This one
 * holds only the members that the program calls (and that ResponseBodyCallback of the same library
 * calls), written on the OpenAiApi of the library's client; the classes of the built tree come
 * before the library's on the class path.
 */
package com.theokanning.openai.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.theokanning.openai.OpenAiError;
import com.theokanning.openai.OpenAiHttpException;
import com.theokanning.openai.client.OpenAiApi;
import com.theokanning.openai.completion.chat.ChatCompletionChunk;
import com.theokanning.openai.completion.chat.ChatCompletionRequest;
import com.theokanning.openai.completion.chat.ChatCompletionResult;
import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.completion.chat.ChatFunctionCall;
import com.theokanning.openai.completion.chat.ChatMessage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.HttpException;

public class OpenAiService {

  private static final ObjectMapper MAPPER = defaultObjectMapper();

  private final OpenAiApi api;

  private final ExecutorService executorService;

  /**
   * @param api             The API client.
   * @param executorService The executor of the HTTP client, shut down by {@link #shutdownExecutor()}.
   */
  public OpenAiService(OpenAiApi api, ExecutorService executorService) {
    this.api = api;
    this.executorService = executorService;
  }

  public ChatCompletionResult createChatCompletion(ChatCompletionRequest request) {
    return execute(api.createChatCompletion(request));
  }

  public Flowable<ChatCompletionChunk> streamChatCompletion(ChatCompletionRequest request) {
    request.setStream(true);
    return stream(api.createChatCompletionStream(request), ChatCompletionChunk.class);
  }

  /**
   * Joins the chunks of a streamed reply: each accumulator holds the chunk and the message (or
   * function call) accumulated so far.
   */
  public Flowable<ChatMessageAccumulator> mapStreamToAccumulator(Flowable<ChatCompletionChunk> flowable) {
    ChatFunctionCall functionCall = new ChatFunctionCall(null, null);
    ChatMessage accumulated = new ChatMessage(null, null);
    return flowable.map(chunk -> {
      ChatMessage delta = chunk.getChoices().get(0).getMessage();
      if (delta.getRole() != null) {
        accumulated.setRole(delta.getRole());
      }
      if (delta.getFunctionCall() != null) {
        if (delta.getFunctionCall().getName() != null) {
          functionCall.setName(delta.getFunctionCall().getName());
        }
        if (delta.getFunctionCall().getArguments() != null) {
          String previous = functionCall.getArguments() == null ? "" : functionCall.getArguments().asText();
          functionCall.setArguments(new com.fasterxml.jackson.databind.node.TextNode(
              previous + delta.getFunctionCall().getArguments().asText()));
        }
        accumulated.setFunctionCall(functionCall);
      } else if (delta.getContent() != null) {
        accumulated.setContent((accumulated.getContent() == null ? "" : accumulated.getContent()) + delta.getContent());
      }
      return new ChatMessageAccumulator(delta, accumulated);
    });
  }

  public void shutdownExecutor() {
    executorService.shutdown();
  }

  /**
   * Waits for a call; an HTTP error becomes an OpenAiHttpException with the error the API sent.
   */
  public static <T> T execute(Single<T> apiCall) {
    try {
      return apiCall.blockingGet();
    } catch (HttpException e) {
      try {
        String body = e.response() == null || e.response().errorBody() == null ? null : e.response().errorBody().string();
        OpenAiError error = body == null ? null : MAPPER.readValue(body, OpenAiError.class);
        if (error == null || error.error == null) {
          throw e;
        }
        throw new OpenAiHttpException(error, e, e.code());
      } catch (IOException ex) {
        throw e;
      }
    }
  }

  public static Flowable<SSE> stream(Call<ResponseBody> apiCall) {
    return stream(apiCall, false);
  }

  public static Flowable<SSE> stream(Call<ResponseBody> apiCall, boolean emitDone) {
    return Flowable.create(emitter -> apiCall.enqueue(new ResponseBodyCallback(emitter, emitDone)),
        BackpressureStrategy.BUFFER);
  }

  public static <T> Flowable<T> stream(Call<ResponseBody> apiCall, Class<T> type) {
    return stream(apiCall).map(sse -> MAPPER.readValue(sse.getData(), type));
  }

  /**
   * The JSON mapper of the API: snake case names, unknown properties ignored, nulls left out, and
   * the library's mix-ins for functions and function calls.
   */
  public static ObjectMapper defaultObjectMapper() {
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
    mapper.addMixIn(ChatFunction.class, ChatFunctionMixIn.class);
    mapper.addMixIn(ChatCompletionRequest.class, ChatCompletionRequestMixIn.class);
    mapper.addMixIn(ChatFunctionCall.class, ChatFunctionCallMixIn.class);
    return mapper;
  }

  /**
   * An HTTP client that sends the API key as a bearer token.
   */
  public static OkHttpClient defaultClient(String token, Duration timeout) {
    return new OkHttpClient.Builder()
        .addInterceptor(new AuthenticationInterceptor(token))
        .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
        .readTimeout(timeout.toMillis(), TimeUnit.MILLISECONDS)
        .build();
  }
}
