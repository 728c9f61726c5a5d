/*
 * Starts the whole application through its main method on a random port and fetches pages over
 * HTTP as a browser would. One test checks that an unknown path gives status 404 with the error
 * page's heading. The other checks that a page shows its model values and that its script tag
 * carries the same nonce as the Content-Security-Policy header of that same response.
 */
package com.valtevik.webhelp.feedback.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import com.valtevik.webhelp.feedback.FeedBackApp;

/**
 * The server pages: what a browser gets for a page route, an unknown route and an error.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PagesTest {

  /**
   * Port picked at start by the random-port web environment; page() builds absolute URLs from it.
   */
  @LocalServerPort
  int port;

  @Autowired
  TestRestTemplate http;

  @Test
  void unknownRoutesEndOnTheErrorPage() {
    ResponseEntity<String> answer = page("/no-such-page");
    assertEquals(HttpStatus.NOT_FOUND, answer.getStatusCode());
    assertTrue(answer.getBody().contains("<h1>Error 404</h1>"), answer.getBody());
  }

  @Test
  void pageShowsItsModelUnderTheRequestsCspNonce() {
    ResponseEntity<String> answer = page("/unsubscribe?t=abc");
    assertEquals(HttpStatus.OK, answer.getStatusCode());
    assertTrue(answer.getBody().contains("\"unsubscribeToken\": \"abc\""), answer.getBody());
    String csp = answer.getHeaders().getFirst("Content-Security-Policy");
    // Keeps only the nonce value: a policy containing "script-src 'nonce-Xy12'" gives "Xy12". If
    // the header had no nonce, the regex would not match and the whole header would remain, so the
    // next check would fail.
    String nonce = csp.replaceAll(".*'nonce-([^']+)'.*", "$1");
    assertTrue(answer.getBody().contains("<script nonce=\"" + nonce + "\">"), csp);
  }

  private ResponseEntity<String> page(String path) {
    HttpHeaders headers = new HttpHeaders();
    // Asking for text/html makes Spring Boot answer errors with its HTML error page rather than a
    // JSON body, which the 404 check relies on.
    headers.setAccept(List.of(MediaType.TEXT_HTML));
    return http.exchange("http://localhost:" + port + path, HttpMethod.GET, new HttpEntity<>(headers),
        String.class);
  }
}
