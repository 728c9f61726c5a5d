/*
 * Tests post a sign-in form for an organization and user that do not exist to /login, without
 * following redirects, and check where the 302 points. The first test posts the same form twice
 * under one session cookie: first without the CSRF header, then with the token read from
 * /api/token. The second test first GETs the login page with an auth_origin, then checks that the
 * refused post sends the browser back to that same origin.
 */
package com.valtevik.webhelp.feedback.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The organization sign-in form: a wrong password, and a form without the CSRF token, go back to
 * the login page with the reason.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignInTest {

  /**
   * The credentials are expected to fail, so any outcome other than a refusal is visible in the
   * redirect.
   */
  private static final String FORM = "organizationId=no-such-org&email=someone@localhost.test&password=wrong";

  @Autowired
  TestRestTemplate http;

  @Test
  @SuppressWarnings("rawtypes")
  void refusedSignInReturnsToTheLoginPage() {
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    ResponseEntity<Map> token = http.getForEntity("/api/token", Map.class);
    HttpHeaders headers = new HttpHeaders();
    // Only the name=value part of the first Set-Cookie is kept; it binds both posts to the session
    // whose token is read below.
    headers.add(HttpHeaders.COOKIE, token.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

    // No X-CSRF-TOKEN header yet, so this post fails before the credentials are checked.
    ResponseEntity<String> noToken = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(FORM, headers), String.class);
    assertEquals(HttpStatus.FOUND, noToken.getStatusCode());
    String location = noToken.getHeaders().getLocation().toString();
    // The redirect carries an o_token query and the #missing-csrf fragment.
    assertTrue(location.contains("/login?o_token=") && location.endsWith("#missing-csrf"), location);

    // The token comes from the "token" field of the JSON body. Adding it to the same headers lets
    // the second post reach the credential check.
    headers.add("X-CSRF-TOKEN", (String) token.getBody().get("token"));
    ResponseEntity<String> wrong = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(FORM, headers), String.class);
    assertEquals(HttpStatus.FOUND, wrong.getStatusCode());
    // Wrong credentials redirect to the plain login page with the #error fragment and no query.
    assertTrue(wrong.getHeaders().getLocation().toString().endsWith("/login#error"), wrong.getHeaders().getLocation().toString());
  }

  @Test
  @SuppressWarnings("rawtypes")
  void refusedSignInKeepsThePageItCameFrom() {
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    // The origin is URL-encoded, so its own '?' and '&' do not split the login query.
    String origin = URLEncoder.encode("https://docs.example.test/topic.html?lang=en&v=2", StandardCharsets.UTF_8);
    HttpHeaders headers = SignedInOwnerTest.session(http.getForEntity("/api/token", Map.class), null);
    // This GET gives the session the auth_origin; its answer is not checked.
    http.exchange(URI.create("/login?auth_origin=" + origin), HttpMethod.GET, new HttpEntity<>(headers), String.class);
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    String location = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(FORM, headers), String.class)
        .getHeaders().getLocation().toString();
    // The refused post returns to the login page with the same encoded auth_origin before #error.
    assertTrue(location.endsWith("/login?auth_origin=" + origin + "#error"), location);
  }
}
