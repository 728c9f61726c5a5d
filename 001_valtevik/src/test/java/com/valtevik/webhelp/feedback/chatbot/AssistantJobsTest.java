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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The AI search assistant through the running program and the OpenAI stand-in, as the signed-in
 * site owner: the chat's log, messages and clearing; a search summary bot and the cached summary; the AI
 * threads of a site with their messages, and the rating of an answer.
 */
class AssistantJobsTest extends SignedInOwnerTest {

  @Autowired
  JdbcTemplate jdbc;
  @Autowired
  TokenService tokens;
  @Autowired
  AssistantThreadService threadService;

  private String ok(HttpMethod method, String path) {
    ResponseEntity<String> answer = call(method, path, null, null);
    assertEquals(HttpStatus.OK, answer.getStatusCode(), path + " " + answer.getBody());
    return answer.getBody();
  }

  @Test
  void chatSummaryAndThreadsAnswer() throws Exception {
    MultiValueMap<String, Object> site = new LinkedMultiValueMap<>();
    site.add("name", "Assisted");
    site.add("version", "1.0");
    site.add("baseURL", "https://docs.example.test/");
    site.add("defaultBaseUrl", "https://docs.example.test/");
    site.add("commentsModeration", "none");
    site.add("answersMode", "text");
    site.add("allowPageRatings", "false");
    site.add("textSearchLanguage", "en");
    String created = call(HttpMethod.POST, "/api/sites", site, MediaType.MULTIPART_FORM_DATA).getBody();
    Matcher found = Pattern.compile("\"siteId\":(\\d+)").matcher(created);
    assertTrue(found.find(), created);
    int siteId = Integer.parseInt(found.group(1));
    int version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class, siteId);
    jdbc.update("UPDATE versions SET chatBotEnabled = 1, searchSummaryEnabled = 1, textSearchEnabled = 1"
        + " WHERE versionId = ?", version);
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));
    ResponseEntity<String> details = call(HttpMethod.POST, "/api/organizations/" + organizationId
        + "/openai/connection-details", "{\"openAIApiKey\":\"sk-test\"}", MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, details.getStatusCode(), details.getBody());

    ok(HttpMethod.GET, "/api/chat/messages/log?deploymentToken=" + token);
    ok(HttpMethod.GET, "/api/chat/messages?deploymentToken=" + token);
    ok(HttpMethod.POST, "/api/chat/clear?deploymentToken=" + token);

    String bot = ok(HttpMethod.GET, "/api/search-assistant/create-bot?deploymentToken=" + token);
    Matcher botId = Pattern.compile("\"searchAssistantUniqueId\":\"([^\"]+)\"").matcher(bot);
    assertTrue(botId.find(), bot);
    assertTrue(bot.contains("\"stompEndpoint\":\"/topic/summary/" + botId.group(1)), bot);
    assertTrue(ok(HttpMethod.GET, "/api/search-assistant/cached-response?deploymentToken=" + token
        + "&searchQuery=install").contains("Not Available"));

    // A thread as the chat stores it: the reader's question and the assistant's answer.
    int userId = jdbc.queryForObject("SELECT userId FROM users WHERE email = ?", Integer.class, organizationId + "@sites.test");
    int thread = threadService.saveReply(new UpdateAssistantThreadDTO(version, "bot", -1, "How to install?",
        AssistantReplyType.USER_REPLY, userId, false, null));
    String answerId = "msg" + System.nanoTime();
    threadService.saveReply(new UpdateAssistantThreadDTO(version, "bot", thread, "Run the installer.",
        AssistantReplyType.ASSISTANT_REPLY, userId, false, answerId));
    String threads = ok(HttpMethod.GET, "/api/ai-threads?siteId=" + siteId + "&text=&versions=" + version
        + "&time=604800000&error=false&invalidated=false&page=0&rowsPerPage=10");
    assertTrue(threads.contains("\"threadId\":" + thread + ",\"content\":\"How to install?\""), threads);
    ok(HttpMethod.PUT, "/api/ai-thread-message/" + answerId + "/rate?rating=LIKE");
    String messages = ok(HttpMethod.GET, "/api/ai-threads/" + thread + "/messages?siteId=" + siteId);
    assertTrue(messages.contains("\"content\":\"Run the installer.\",\"position\":2"), messages);
    assertTrue(messages.contains("\"rating\":\"LIKE\""), messages);
  }
}
