/*
 * Gets the CSRF token and the session cookie from /api/token, then sends POST /logout with only
 * the cookie and expects 403. The refusal body must contain missing_or_invalid_csrf_token. The
 * same POST is repeated with X-CSRF-TOKEN added and must answer 200.
 */
package com.valtevik.webhelp.feedback.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.FeedBackApp;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * GET /api/token gives the CSRF token of the session; a changing request is refused without it.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CsrfTokenTest {

  @Autowired
  TestRestTemplate http;

  @Test
  @SuppressWarnings("rawtypes")
  void changingRequestNeedsTheSessionToken() {
    ResponseEntity<Map> token = http.getForEntity("/api/token", Map.class);
    assertEquals(HttpStatus.OK, token.getStatusCode());
    String value = (String) token.getBody().get("token");
    // Only the name=value part of the cookie is kept, dropping attributes such as Path.
    String session = token.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
    assertNotNull(value);

    HttpHeaders headers = new HttpHeaders();
    headers.add(HttpHeaders.COOKIE, session);
    // /logout serves as the state-changing request; only the cookie is sent, so the CSRF check
    // must refuse it.
    ResponseEntity<String> refused = http.exchange("/logout", HttpMethod.POST, new HttpEntity<>(headers), String.class);
    assertEquals(HttpStatus.FORBIDDEN, refused.getStatusCode());
    assertTrue(refused.getBody().contains("missing_or_invalid_csrf_token"), refused.getBody());

    // The token is added to the same headers, so both requests use the one session whose token was
    // issued.
    headers.add("X-CSRF-TOKEN", value);
    ResponseEntity<String> accepted = http.exchange("/logout", HttpMethod.POST, new HttpEntity<>(headers), String.class);
    assertEquals(HttpStatus.OK, accepted.getStatusCode());
  }
}
