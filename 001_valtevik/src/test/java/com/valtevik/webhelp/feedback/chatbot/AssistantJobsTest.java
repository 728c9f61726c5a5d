/*
 * Drives the assistant features end to end as the signed-in owner from the shared base test. It
 * turns on chat, search summary and text search for a new site's version and posts an API key for
 * the organization. It then talks to the chat and the summary bot over STOMP web sockets and
 * checks that each streamed reply reaches the log, the stored thread messages and the cached
 * summary. The subscribe helper feeds every topic frame into a blocking queue, and reply drains
 * that queue up to the end frame, so each subscribe must come before the request that starts the
 * stream. Threads saved directly through the thread service then check the AI-thread listing,
 * message rating and the per-thread reply average in the statistics.
 */
package com.valtevik.webhelp.feedback.chatbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.assistant.AssistantReplyType;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.assistant.UpdateAssistantThreadDTO;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * The AI search assistant through the running program and the OpenAI stand-in, as the signed-in
 * site owner: the chat's answer over the web socket, its log, stored thread, messages and clearing; a search
 * summary bot, its summary and the cached summary; the AI threads of a site with their messages, and the
 * rating of an answer.
 */
class AssistantJobsTest extends SignedInOwnerTest {

  @Autowired
  JdbcTemplate jdbc;
  @Autowired
  TokenService tokens;
  @Autowired
  AssistantThreadService threadService;
  /**
   * The random port the application listens on; the web socket client has to build its own URL
   * from it because it does not go through the inherited HTTP helper.
   */
  @LocalServerPort
  int port;

  /**
   * Calls the inherited call helper with no body, asserts 200 and returns the body; the failure
   * message carries the path and body so a wrong status shows what the server answered.
   */
  private String ok(HttpMethod method, String path) {
    ResponseEntity<String> answer = call(method, path, null, null);
    assertEquals(HttpStatus.OK, answer.getStatusCode(), path + " " + answer.getBody());
    return answer.getBody();
  }

  /** Opens a STOMP session on the endpoint as the signed-in owner; the topic's messages go to the queue. */
  @SuppressWarnings("unchecked")
  private StompSession subscribe(String endpoint, String topic, BlockingQueue<Map<String, Object>> replies)
      throws Exception {
    WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
    // The Jackson converter, together with getPayloadType returning Map.class, decodes every JSON
    // frame into a Map, which is why the cast in handleFrame is unchecked.
    client.setMessageConverter(new MappingJackson2MessageConverter());
    WebSocketHttpHeaders handshake = new WebSocketHttpHeaders();
    // Copies the session cookie from the inherited headers so the handshake is authenticated as
    // the same owner as the REST calls.
    handshake.add(HttpHeaders.COOKIE, headers.getFirst(HttpHeaders.COOKIE));
    // The SockJS-style "/websocket" suffix is appended to the endpoint; the connect blocks at most
    // 10 seconds and throws on timeout instead of hanging the test.
    StompSession session = client.connectAsync("ws://localhost:" + port + endpoint + "/websocket", handshake,
        new StompSessionHandlerAdapter() { }).get(10, TimeUnit.SECONDS);
    session.subscribe(topic, new StompFrameHandler() {
      public Type getPayloadType(StompHeaders frame) {
        return Map.class;
      }

      public void handleFrame(StompHeaders frame, Object payload) {
        // Frames arrive on the client's thread; the queue hands them to the test thread safely.
        replies.add((Map<String, Object>) payload);
      }
    });
    return session;
  }

  /** The assistant's streamed reply, joined up to its assistant-end message. */
  private static String reply(BlockingQueue<Map<String, Object>> replies) throws InterruptedException {
    StringBuilder text = new StringBuilder();
    Map<String, Object> m;
    // Each poll waits at most 20 seconds; a timeout yields null and ends the loop with whatever
    // text was joined so far, so a missing end frame gives a partial answer rather than a hang.
    while ((m = replies.poll(20, TimeUnit.SECONDS)) != null && !"assistant-end".equals(m.get("type"))) {
      // Only frames of type "assistant" add their content; other frame types add nothing. For
      // frames assistant "Ans", assistant "wer", assistant-end the result is "Answer".
      text.append("assistant".equals(m.get("type")) ? m.get("content") : "");
    }
    return text.toString();
  }

  @Test
  void chatSummaryAndThreadsAnswer() throws Exception {
    int siteId = createSite("Assisted");
    // queryForObject needs exactly one row, so this relies on createSite giving the site a single
    // version.
    int version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class, siteId);
    jdbc.update("UPDATE versions SET chatBotEnabled = 1, searchSummaryEnabled = 1, textSearchEnabled = 1"
        + " WHERE versionId = ?", version);
    // The deployment token carries the version id as its only claim; the chat and search-assistant
    // endpoints take it to find the version.
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));
    ResponseEntity<String> details = call(HttpMethod.POST, "/api/organizations/" + organizationId
        + "/openai/connection-details", "{\"openAIApiKey\":\"sk-test\"}", MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, details.getStatusCode(), details.getBody());

    // The regex allows an optional space after the colon and an optional backslash before the
    // slash, since the page may write the endpoint as "\/topic/chat/..."; group 1 is the chat id
    // made of word characters and hyphens.
    Matcher topic = Pattern.compile("\"stompEndpoint\": ?\"\\\\?/topic/chat/([\\w-]+)\"")
        .matcher(ok(HttpMethod.GET, "/chat?deploymentToken=" + token + "&pageUrl=https://docs.example.test/"));
    assertTrue(topic.find());
    BlockingQueue<Map<String, Object>> chat = new LinkedBlockingQueue<>();
    // Subscribing before sending ensures no streamed frame is published before the queue listens;
    // the send destination carries the token.
    subscribe("/chat-websocket", "/topic/chat/" + topic.group(1), chat)
        .send("/app/send/" + token, Map.of("content", "How do I install?"));
    String answer = reply(chat);
    assertTrue(answer.startsWith("Answer to \"How do I install?\""), answer);
    // The log is JSON, so the quotes in the answer come back escaped; the replace applies the same
    // escaping, turning Answer to "How..." into Answer to \"How....
    assertTrue(ok(HttpMethod.GET, "/api/chat/messages/log?deploymentToken=" + token)
        .contains(answer.replace("\"", "\\\"")));
    // The stored message must equal the streamed text exactly, joined from its frames.
    assertTrue(jdbc.queryForList("SELECT m.content FROM assistant_thread_all_messages m JOIN assistant_threads t"
        + " ON t.threadId = m.threadId WHERE t.versionId = ?", String.class, version).contains(answer));
    ok(HttpMethod.GET, "/api/chat/messages?deploymentToken=" + token);
    ok(HttpMethod.POST, "/api/chat/clear?deploymentToken=" + token);

    // Creating the bot returns its unique id and the summary topic the bot streams on.
    String bot = ok(HttpMethod.GET, "/api/search-assistant/create-bot?deploymentToken=" + token);
    Matcher botId = Pattern.compile("\"searchAssistantUniqueId\":\"([^\"]+)\"").matcher(bot);
    assertTrue(botId.find(), bot);
    String summaryTopic = "/topic/summary/" + botId.group(1);
    assertTrue(bot.contains("\"stompEndpoint\":\"" + summaryTopic), bot);
    // Before any summary has been fetched the cache answers "Not Available" for the query.
    assertTrue(ok(HttpMethod.GET, "/api/search-assistant/cached-response?deploymentToken=" + token
        + "&searchQuery=install").contains("Not Available"));
    BlockingQueue<Map<String, Object>> summary = new LinkedBlockingQueue<>();
    // The summary topic is subscribed before fetch-summary starts the stream, as with the chat.
    subscribe("/search-summary-websocket", summaryTopic, summary);
    String query = "?searchBotId=" + botId.group(1) + "&stompEndpoint=" + summaryTopic;
    ok(HttpMethod.GET, "/api/search-assistant/can-fetch-summary" + query);
    ok(HttpMethod.GET, "/api/search-assistant/fetch-summary" + query + "&searchQuery=install");
    String summarized = reply(summary);
    assertTrue(summarized.startsWith("Answer to \"install\""), summarized);
    // After the fetch the same query hits the cache, which holds the streamed summary,
    // JSON-escaped.
    assertTrue(ok(HttpMethod.GET, "/api/search-assistant/cached-response?deploymentToken=" + token
        + "&searchQuery=install").contains(summarized.replace("\"", "\\\"")));

    // A thread as the chat stores it: the reader's question and the assistant's answer.
    int userId = jdbc.queryForObject("SELECT userId FROM users WHERE email = ?", Integer.class, organizationId + "@sites.test");
    // Thread id -1 goes with the first reply and the returned value is used as the thread id for
    // the answer that follows.
    int thread = threadService.saveReply(new UpdateAssistantThreadDTO(version, "bot", -1, "How to install?",
        AssistantReplyType.USER_REPLY, userId, false, null));
    // System.nanoTime keeps the message id distinct between runs, so the rating call below finds
    // only this message.
    String answerId = "msg" + System.nanoTime();
    threadService.saveReply(new UpdateAssistantThreadDTO(version, "bot", thread, "Run the installer.",
        AssistantReplyType.ASSISTANT_REPLY, userId, false, answerId));
    // The time window 604800000 ms is seven days, wide enough to include the thread just saved.
    String threads = ok(HttpMethod.GET, "/api/ai-threads?siteId=" + siteId + "&text=&versions=" + version
        + "&time=604800000&error=false&invalidated=false&page=0&rowsPerPage=10");
    assertTrue(threads.contains("\"threadId\":" + thread + ",\"content\":\"How to install?\""), threads);
    ok(HttpMethod.PUT, "/api/ai-thread-message/" + answerId + "/rate?rating=LIKE");
    String messages = ok(HttpMethod.GET, "/api/ai-threads/" + thread + "/messages?siteId=" + siteId);
    // Position 2 means the answer is the second message of the thread, after the question.
    assertTrue(messages.contains("\"content\":\"Run the installer.\",\"position\":2"), messages);
    assertTrue(messages.contains("\"rating\":\"LIKE\""), messages);

    // The version's statistics average the replies per thread, whatever the number of messages.
    String stats = ok(HttpMethod.GET, "/api/statistics/assistant_threads?siteId=" + siteId + "&versionIds=" + version
        + "&startDate=0&endDate=" + (System.currentTimeMillis() + 86400000L));
    // The expected value is computed from the database over every thread of the version that has
    // messages, including the chat's own thread, and compared with a tolerance of 0.001.
    double perThread = jdbc.queryForObject("SELECT AVG(userRepliesNo) FROM assistant_threads t WHERE versionId = ?"
        + " AND EXISTS (SELECT 1 FROM assistant_thread_all_messages m WHERE m.threadId = t.threadId)", Double.class, version);
    Matcher average = Pattern.compile("\"userRepliesAverage\":([\\d.]+)").matcher(stats);
    assertTrue(average.find(), stats);
    assertEquals(perThread, Double.parseDouble(average.group(1)), 0.001, stats);
  }
}
