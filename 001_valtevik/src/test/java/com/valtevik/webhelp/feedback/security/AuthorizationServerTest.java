/*
 * Uses the owner that SignedInOwnerTest registered and confirmed, but starts without its session.
 * An authorize request is redirected to /login, and signing in there redirects back to the saved
 * authorize URL, which then leads to the consent page. Approving with the page's state and CSRF
 * values returns a code on REDIRECT. The code is exchanged at /oauth/token with client basic auth,
 * where a wrong secret is refused first. The access token's payload must name the organization and
 * the owner's email.
 */
package com.valtevik.webhelp.feedback.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The authorization code flow of the OAuth 2 authorization server for the client of
 * feedback-oauth-server.properties, from a signed-out client to the access token.
 */
class AuthorizationServerTest extends SignedInOwnerTest {

  /**
   * Sent as redirect_uri in the authorize and token requests and matched at the start of the
   * approval redirect.
   */
  private static final String REDIRECT = "http://localhost/oauth/complete";

  @Test
  @SuppressWarnings("rawtypes")
  void signedOutClientGetsATokenWithTheOrganization() {
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    // A browser's request: the registered redirect URI names port 8080, and the port is not compared.
    HttpHeaders browser = new HttpHeaders();
    // The Accept header makes this look like a browser request, which the test expects to be
    // redirected to /login.
    browser.setAccept(List.of(MediaType.TEXT_HTML));
    ResponseEntity<String> signedOut = http.exchange("/oauth/authorize?response_type=code&client_id=feedback-app"
        + "&scope=read&state=s1&redirect_uri=" + REDIRECT, HttpMethod.GET, new HttpEntity<>(browser), String.class);
    assertTrue(signedOut.getHeaders().getLocation().toString().endsWith("/login"));
    // The session of the signed-out request is the one that remembered the authorize request, so
    // its CSRF token is fetched to sign in within that session.
    HttpHeaders form = session(http.exchange("/api/token", HttpMethod.GET,
        new HttpEntity<>(session(signedOut, null)), Map.class), session(signedOut, null));
    form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    String email = organizationId + "@sites.test";
    ResponseEntity<String> login = http.exchange("/login", HttpMethod.POST, new HttpEntity<>("organizationId="
        + organizationId + "&email=" + email + "&password=Secret-pass1", form), String.class);
    // After sign-in, the login answer redirects back to the remembered authorize URL instead of a
    // default page.
    URI authorize = login.getHeaders().getLocation();
    assertTrue(authorize.toString().contains("/oauth/authorize?"), authorize.toString());

    HttpHeaders user = session(login, null);
    // With the signed-in cookie, authorize now redirects to the consent page.
    URI consent = http.exchange(authorize, HttpMethod.GET, new HttpEntity<>(user), String.class)
        .getHeaders().getLocation();
    assertTrue(consent.toString().contains("/oauth/confirm_access?"), consent.toString());
    String page = http.exchange(consent, HttpMethod.GET, new HttpEntity<>(user), String.class).getBody();
    Matcher state = Pattern.compile("name=\"state\" value=\"([^\"]+)\"").matcher(page);
    // The consent form posts its CSRF token as the hidden _csrf field, not as a header.
    Matcher csrf = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(page);
    assertTrue(page.contains("Feedback client") && state.find() && csrf.find(), page);
    user.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    // state is URL-encoded because it is sent back inside a form body.
    String approval = "client_id=feedback-app&scope=read&_csrf=" + csrf.group(1) + "&state="
        + URLEncoder.encode(state.group(1), StandardCharsets.UTF_8);
    String approved = http.exchange("/oauth/authorize", HttpMethod.POST, new HttpEntity<>(approval, user), String.class)
        .getHeaders().getLocation().toString();
    // The approval must redirect to exactly REDIRECT with the code and the state s1 given in the
    // first request.
    Matcher code = Pattern.compile("^" + REDIRECT + "\\?code=([^&]+)&state=s1$").matcher(approved);
    assertTrue(code.find(), approved);

    HttpHeaders client = new HttpHeaders();
    client.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    // The same code is used again after this refusal, so a failed client authentication must leave
    // the code usable.
    client.setBasicAuth("feedback-app", "wrong");
    String grant = "grant_type=authorization_code&code=" + code.group(1) + "&redirect_uri=" + REDIRECT;
    assertEquals(HttpStatus.UNAUTHORIZED, http.postForEntity("/oauth/token", new HttpEntity<>(grant, client), Map.class)
        .getStatusCode());
    client.setBasicAuth("feedback-app", "feedback-app-secret");
    ResponseEntity<Map> token = http.postForEntity("/oauth/token", new HttpEntity<>(grant, client), Map.class);
    assertEquals(HttpStatus.OK, token.getStatusCode());
    assertTrue(token.getBody().containsKey("refresh_token"));
    String jwt = (String) token.getBody().get("access_token");
    // The payload is the second dot-separated part of the JWT; the URL decoder accepts it without
    // padding.
    String claims = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]));
    assertTrue(claims.contains("\"organizationId\":\"" + organizationId + "\"")
        && claims.contains("\"sub\":\"" + email + "\""), claims);
  }
}
