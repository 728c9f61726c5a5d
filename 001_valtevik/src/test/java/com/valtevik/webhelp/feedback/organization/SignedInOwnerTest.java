/*
 * Base class for integration tests that start the application on a random port beside a GreenMail
 * SMTP server. Before each test, signIn registers a fresh organization and owner, finds the
 * confirmation link in the received mail, follows it and signs in through the login form. That
 * leaves organizationId and headers (session cookie plus CSRF token) set for the subclass. call,
 * createSite and invite read those headers, so they only work after signIn has run. session is the
 * one place that turns a response into request headers carrying the cookie and token forward.
 */
package com.valtevik.webhelp.feedback.organization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.webhelp.feedback.FeedBackApp;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A signed-in organization owner for the tests of organizations, sites and versions: each test
 * registers a new organization, confirms its owner from the mail and signs in.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class SignedInOwnerTest {

  @RegisterExtension
  protected static GreenMailExtension mail = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

  /**
   * Points at the random port of the running application; the methods below take a copy with
   * withRedirects so that 302 answers come back unfollowed and their Location can be read.
   */
  @Autowired
  protected TestRestTemplate http;

  /**
   * Unique for each test because it holds System.nanoTime(); it is also the local part of the
   * owner's email, so registrations of different tests never collide.
   */
  protected String organizationId;
  /**
   * Replaced twice in signIn: first by the anonymous session used to register, then by the
   * signed-in one; call copies it into every request.
   */
  protected HttpHeaders headers;

  /** Registers an owner, confirms the account from its mail and signs in. */
  @BeforeEach
  @SuppressWarnings("rawtypes")
  void signIn() {
    // Without following redirects, the 302s of confirmation and login stay visible to the
    // assertions.
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    organizationId = "site" + System.nanoTime();
    String email = organizationId + "@sites.test";
    // The first GET /api/token opens an anonymous session whose cookie and CSRF token the
    // registration POST needs; passing null as previous requires this response to set a cookie.
    headers = session(http.getForEntity("/api/token", Map.class), null);
    headers.setContentType(MediaType.APPLICATION_JSON);
    String owner = "{\"name\":\"Owner\",\"password\":\"Secret-pass1\",\"email\":\"" + email
        + "\",\"organizationId\":\"" + organizationId + "\"}";
    assertEquals(HttpStatus.OK, http.postForEntity("/user/registration", new HttpEntity<>(owner, headers), String.class)
        .getStatusCode());
    // A late mail of the previous test may come first: wait until the confirmation arrives.
    Matcher token = null;
    // waitForIncomingEmail(timeout, n) waits until at least n messages exist, so each round waits
    // for one more mail than the last, and the loop ends once a token is found or a 10 s wait
    // times out.
    for (int n = 1; token == null && mail.waitForIncomingEmail(10000, n); n++) {
      // Every round rescans all received messages and keeps the last match, so a newer
      // confirmation wins over one left by an earlier registration.
      token = Arrays.stream(mail.getReceivedMessages()).map(GreenMailUtil::getBody)
          .map(Pattern.compile("confirm\\?token=([\\w.=-]+)")::matcher).filter(Matcher::find).reduce((a, b) -> b).orElse(null);
    }
    assertTrue(token != null, "no confirmation mail");
    // The confirmation GET's status is not checked; a failed confirmation only shows up as a
    // failed sign-in on the next step.
    http.getForEntity("/user/registration/confirm?token=" + token.group(1), String.class);

    headers = signIn(email, headers);
  }

  /** Signs a user of the organization in and returns the headers of its session. */
  protected HttpHeaders signIn(String email, HttpHeaders anonymous) {
    // Redirects are not followed, so the 302 of the login form is the response asserted on.
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    HttpHeaders form = new HttpHeaders();
    // Copying the anonymous cookie and CSRF token lets the form POST pass the CSRF check of that
    // session.
    form.addAll(anonymous);
    form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    String fields = "organizationId=" + organizationId + "&email=" + email + "&password=Secret-pass1";
    ResponseEntity<String> login = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(fields, form), String.class);
    assertEquals(HttpStatus.FOUND, login.getStatusCode());
    // The login answer sets the cookie of the signed-in session; /api/token is then asked with
    // that cookie for the session's CSRF token, and the login cookie is passed as previous in case
    // the token answer sets none.
    return session(http.exchange("/api/token", HttpMethod.GET, new HttpEntity<>(session(login, null)), Map.class),
        session(login, null));
  }

  /** Invites a member with the role, who registers from the invitation; returns the session it registered in. */
  @SuppressWarnings("rawtypes")
  protected HttpHeaders invite(String admin, String role) {
    // Counting messages first makes the invitation the message at index before, and
    // waitForIncomingEmail waits for exactly one more.
    int before = mail.getReceivedMessages().length;
    call(HttpMethod.PUT, "/api/organizations/invitation/users", "{\"organizationId\":\"" + organizationId
        + "\",\"emails\":[\"" + admin + "\"],\"role\":\"" + role + "\"}", MediaType.APPLICATION_JSON);
    assertTrue(mail.waitForIncomingEmail(10000, before + 1));
    // Captures the token after accept-invitation?token=, allowing whitespace and an optional
    // "token:" label before the value.
    Matcher invitation = Pattern.compile("accept-invitation\\?token=\\s*(?:token:\\s*)?(eyJ[\\w.-]+)")
        .matcher(GreenMailUtil.getBody(mail.getReceivedMessages()[before]));
    assertTrue(invitation.find());
    // Accepting the invitation answers with a redirect whose Location carries the organization
    // token as o_token.
    String location = http.withRedirects(Redirects.DONT_FOLLOW)
        .getForEntity("/organizations/accept-invitation?token=" + invitation.group(1), String.class)
        .getHeaders().getLocation().toString();
    Matcher organizationToken = Pattern.compile("o_token=([\\w.-]+)").matcher(location);
    assertTrue(organizationToken.find(), location);

    // A separate anonymous session, not the owner's, so the member registers as a new visitor.
    HttpHeaders anonymous = session(http.getForEntity("/api/token", Map.class), null);
    anonymous.setContentType(MediaType.APPLICATION_JSON);
    // The member registers with organizationToken instead of organizationId, which ties the
    // account to the inviting organization.
    String register = "{\"name\":\"Admin\",\"password\":\"Secret-pass1\",\"email\":\"" + admin
        + "\",\"organizationToken\":\"" + organizationToken.group(1) + "\"}";
    assertEquals(HttpStatus.OK, http.postForEntity("/user/registration", new HttpEntity<>(register, anonymous),
        String.class).getStatusCode());
    // The returned headers belong to the registration session; the member is neither confirmed nor
    // signed in by this method.
    return anonymous;
  }

  /**
   * Keeps only the name=value part of the first Set-Cookie, e.g. "JSESSIONID=abc; Path=/;
   * HttpOnly" gives "JSESSIONID=abc", falling back to previous's Cookie when none is set; a Map
   * body adds its "token" as X-CSRF-TOKEN. The returned headers are new and carry no content type.
   */
  @SuppressWarnings("rawtypes")
  public static HttpHeaders session(ResponseEntity<?> response, HttpHeaders previous) {
    HttpHeaders headers = new HttpHeaders();
    String cookie = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    headers.add(HttpHeaders.COOKIE, cookie != null ? cookie.split(";")[0] : previous.getFirst(HttpHeaders.COOKIE));
    if (response.getBody() instanceof Map body) {
      headers.add("X-CSRF-TOKEN", (String) body.get("token"));
    }
    return headers;
  }

  /**
   * Creates a site with one version 1.0 of https://docs.example.test/; returns its id, or the refusal's
   * status as a negative number.
   */
  protected int createSite(String name) {
    MultiValueMap<String, Object> site = new LinkedMultiValueMap<>();
    site.add("name", name);
    site.add("version", "1.0");
    site.add("baseURL", "https://docs.example.test/");
    site.add("defaultBaseUrl", "https://docs.example.test/");
    site.add("commentsModeration", "none");
    site.add("answersMode", "text");
    site.add("allowPageRatings", "false");
    site.add("textSearchLanguage", "en");
    ResponseEntity<String> created = call(HttpMethod.POST, "/api/sites", site, MediaType.MULTIPART_FORM_DATA);
    // A refusal comes back as its negated status, e.g. 403 gives -403, so tests can assert the
    // refusal instead of failing here.
    if (created.getStatusCode() != HttpStatus.OK) {
      return -created.getStatusCode().value();
    }
    // The id is read from the raw JSON text, e.g. {"siteId":17,...} gives 17.
    Matcher id = Pattern.compile("\"siteId\":(\\d+)").matcher(created.getBody());
    assertTrue(id.find(), created.getBody());
    return Integer.parseInt(id.group(1));
  }

  protected ResponseEntity<String> call(HttpMethod method, String path, Object body, MediaType type) {
    // A fresh copy each time keeps the content type of one call out of the shared headers; a null
    // type sends none, as GET and DELETE without a body need.
    HttpHeaders request = new HttpHeaders();
    request.addAll(headers);
    if (type != null) {
      request.setContentType(type);
    }
    return http.exchange(path, method, new HttpEntity<>(body, request), String.class);
  }

}
