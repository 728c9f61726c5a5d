package com.valtevik.webhelp.feedback.api.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

/**
 * An API call that fails answers with the HTTP status and the JSON body (error code and message)
 * that the exception handler builds.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class ErrorAnswersTest {

  @LocalServerPort
  int port;

  @Autowired
  TestRestTemplate http;

  @Test
  @SuppressWarnings("rawtypes")
  void failingApiCallsAnswerWithTheHandlersErrorBody() throws Exception {
    // A request body that is no JSON: bad request, with the request mapping error of the handler.
    HttpHeaders headers = SignedInOwnerTest.session(
        http.getForEntity("http://localhost:" + port + "/api/token", Map.class), null);
    headers.setContentType(MediaType.APPLICATION_JSON);
    assertError(http.exchange("http://localhost:" + port + "/api/mail_technical_support", HttpMethod.PUT,
        new HttpEntity<>("{\"message\": ", headers), String.class), HttpStatus.BAD_REQUEST, "017", "api_generic_error");
    // A route that needs a role the caller lacks (method security): access denied.
    assertError(http.exchange("http://localhost:" + port + "/api/users/recover", HttpMethod.PUT,
        new HttpEntity<>(headers), String.class), HttpStatus.FORBIDDEN, "013", "invalid_permission");

    // No route: the page controller's JSON not-found answer.
    assertError(get("/api/no-such-route"), HttpStatus.NOT_FOUND, "058", ApiErrorMessage.NOT_FOUND.getMessageID());
    // An unmatched html-content call (other than a GET, which the page controller's not-found
    // answer takes) answers as text search not available.
    assertError(http.exchange("http://localhost:" + port + "/api/html-content/no-such-page.html", HttpMethod.PUT,
        new HttpEntity<>("{}", headers), String.class), HttpStatus.NOT_FOUND, "045",
        ApiErrorMessage.TEXT_SEARCH_SUPPORT_NOT_AVAILABLE.getMessageID());
  }

  @Test
  @SuppressWarnings("rawtypes")
  void unmatchedCallsLogNoPassword(CapturedOutput output) {
    // The wrong method for a route: the request is logged, a password parameter masked.
    HttpHeaders headers = SignedInOwnerTest.session(
        http.getForEntity("http://localhost:" + port + "/api/token", Map.class), null);
    assertEquals(HttpStatus.METHOD_NOT_ALLOWED, http.exchange("http://localhost:" + port
        + "/api/about?newPassword=Plain-secret-9", HttpMethod.PUT, new HttpEntity<>(headers), String.class).getStatusCode());
    assertTrue(output.getAll().contains("newPassword=*****"));
    assertFalse(output.getAll().contains("Plain-secret-9"));
  }

  private ResponseEntity<String> get(String path) {
    return http.getForEntity("http://localhost:" + port + path, String.class);
  }

  private static void assertError(ResponseEntity<String> answer, HttpStatus status, String code, String messageId)
      throws Exception {
    assertEquals(status, answer.getStatusCode(), answer.toString());
    JsonNode body = new ObjectMapper().readTree(answer.getBody());
    assertEquals(code, body.get("internalErrorCode").asText());
    assertEquals(messageId, body.get("message").get("messageID").asText());
  }
}
