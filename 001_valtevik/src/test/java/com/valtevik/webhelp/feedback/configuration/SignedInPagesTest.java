package com.valtevik.webhelp.feedback.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import org.junit.jupiter.api.Test;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The page routes for a signed-in organization owner, and where a signed-out visitor is sent.
 */
class SignedInPagesTest extends SignedInOwnerTest {

  private ResponseEntity<String> page(String path, boolean signedIn) {
    return http.withRedirects(Redirects.DONT_FOLLOW).exchange(path, HttpMethod.GET,
        new HttpEntity<>(signedIn ? headers : null), String.class);
  }

  @Test
  void pagesAnswerASignedInUserAndSendASignedOutOneToLogin() {
    ResponseEntity<String> join = page("/organizations/" + organizationId, true);
    assertEquals(HttpStatus.FOUND, join.getStatusCode());
    assertTrue(join.getHeaders().getLocation().getPath().endsWith("/organizations/" + organizationId + "/dashboard"));
    for (String path : new String[] {"/index", "/organizations/" + organizationId + "/dashboard",
        "/organizations/" + organizationId + "/sites",
        "/organizations/" + organizationId + "/user/profile"}) {
      ResponseEntity<String> answer = page(path, true);
      assertEquals(HttpStatus.OK, answer.getStatusCode(), path + " " + answer.getBody());
      assertTrue(answer.getBody().contains("<html"), path);
    }
    // Signed out, "/" leads to the login page (or to setup while no platform admin exists); a
    // guarded page ends on the error page with the code's permission error.
    String start = page("/", false).getHeaders().getLocation().getPath();
    assertTrue(start.equals("/login") || start.equals("/setup"), start);
    ResponseEntity<String> signedOut = page("/index", false);
    assertEquals(HttpStatus.FORBIDDEN, signedOut.getStatusCode());
    assertTrue(signedOut.getBody().contains("invalid_permission"), signedOut.getBody());
  }
}
