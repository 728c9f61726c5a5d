/*
 * Tests drive the running program over HTTP as the owner that SignedInOwnerTest prepares.
 * rememberMe posts the sign-in form with remember-me=true and keeps only the remember-me cookie.
 * sitesWith replays that cookie with no session at all. refreshed backdates the stored login rows
 * so that the next cookie request hands out a replacement cookie, and the two-refreshes test
 * chains these calls in that order. The resend test registers a new organization, reads the
 * confirmation token from the login redirect, and posts it back while counting messages on the
 * inherited mail server.
 */
package com.valtevik.webhelp.feedback.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.valtevik.feedback.database.entities.PersistentLogins;
import com.valtevik.feedback.database.repository.PersistentLoginsRepository;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Remember-me sign-in, the resend of the registration confirmation, and accepting an organization
 * invitation.
 */
class RegistrationAndRememberMeTest extends SignedInOwnerTest {

  /**
   * Stored remember-me logins. refreshed edits their lastUsed directly instead of waiting for real
   * time to pass.
   */
  @Autowired
  PersistentLoginsRepository logins;

  /** Signs the owner in with remember-me and returns the remember-me cookie. */
  private String rememberMe() {
    // Redirects are not followed, so the 302 from /login and its Set-Cookie headers stay visible
    // to the test.
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    // The form is posted with the headers that the inherited session helper builds from the
    // /api/token answer.
    HttpHeaders form = session(http.getForEntity("/api/token", java.util.Map.class), null);
    form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    String fields = "organizationId=" + organizationId + "&email=" + organizationId + "@sites.test"
        + "&password=Secret-pass1&remember-me=true";
    ResponseEntity<String> login = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(fields, form), String.class);
    // A successful sign-in answers with 302 FOUND rather than a page.
    assertEquals(HttpStatus.FOUND, login.getStatusCode());
    List<String> cookies = login.getHeaders().get(HttpHeaders.SET_COOKIE);
    // Only the "remember-me=value" part before the first ';' is kept, which drops the cookie
    // attributes so it can be sent back as a Cookie header. orElseThrow fails the test when no
    // remember-me cookie was set.
    return cookies.stream().filter(c -> c.startsWith("remember-me=")).findFirst().orElseThrow().split(";")[0];
  }

  /** Calls the sites list with the remember-me cookie alone. */
  private ResponseEntity<String> sitesWith(String rememberMe) {
    // A fresh header set with no session cookie, so the request can only be authenticated by the
    // remember-me cookie.
    HttpHeaders only = new HttpHeaders();
    only.add(HttpHeaders.COOKIE, rememberMe);
    return http.withRedirects(Redirects.DONT_FOLLOW).exchange("/api/sites", HttpMethod.GET, new HttpEntity<>(only),
        String.class);
  }

  /** Moves the last use of the owner's remember-me login past the reuse window; returns the cookie the next call gets. */
  private String refreshed(String rememberMe) {
    // Every stored row with the owner's email is backdated, because more than one remember-me
    // login may exist for it.
    for (PersistentLogins login : logins.findAll()) {
      if (login.getEmail().equals(organizationId + "@sites.test")) {
        // Subtracting 10000 ms makes the last use ten seconds old.
        login.setLastUsed(new Timestamp(System.currentTimeMillis() - 10000));
        logins.save(login);
      }
    }
    // The aged cookie still authenticates, and the answer carries the new remember-me cookie,
    // trimmed the same way as in rememberMe.
    ResponseEntity<String> sites = sitesWith(rememberMe);
    assertEquals(HttpStatus.OK, sites.getStatusCode());
    return sites.getHeaders().get(HttpHeaders.SET_COOKIE).stream().filter(c -> c.startsWith("remember-me="))
        .findFirst().orElseThrow().split(";")[0];
  }

  @Test
  void rememberMeCookieAloneSignsIn() {
    assertEquals(HttpStatus.OK, sitesWith(rememberMe()).getStatusCode());
    // The same call with no cookie at all is refused, which shows that the success above came from
    // the cookie.
    assertNotEquals(HttpStatus.OK, http.getForEntity("/api/sites", String.class).getStatusCode());
  }

  @Test
  void rememberMeCookieOfTwoRefreshesAgoIsRefused() {
    String first = rememberMe();
    // After one refresh, first is the cookie just replaced and second is its replacement.
    String second = refreshed(first);
    // A request sent with the cookie just replaced, alongside the one that replaced it.
    assertEquals(HttpStatus.OK, sitesWith(first).getStatusCode());
    // A second refresh replaces second as well, so first is now two replacements old and must no
    // longer sign in.
    refreshed(second);
    assertNotEquals(HttpStatus.OK, sitesWith(first).getStatusCode());
  }

  @Test
  @SuppressWarnings("rawtypes")
  void unconfirmedSignInOffersTheResendOfTheConfirmation() {
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    HttpHeaders anonymous = session(http.getForEntity("/api/token", java.util.Map.class), null);
    anonymous.setContentType(MediaType.APPLICATION_JSON);
    // The nanoTime suffix keeps the organization id unique between runs against the same database.
    String organization = "resend" + System.nanoTime();
    String user = "{\"name\":\"Late\",\"password\":\"Secret-pass1\",\"email\":\"late@sites.test\",\"organizationId\":\""
        + organization + "\"}";
    assertEquals(HttpStatus.OK, http.postForEntity("/user/registration", new HttpEntity<>(user, anonymous), String.class)
        .getStatusCode());
    // The mail server counts every message it holds, so this waits up to 10 s for two in total.
    assertTrue(mail.waitForIncomingEmail(10000, 2));
    anonymous.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    String fields = "organizationId=" + organization + "&email=late@sites.test&password=Secret-pass1";
    // The user is not confirmed yet, so the sign-in is redirected; the test reads the target from
    // the Location header.
    String location = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(fields, anonymous), String.class)
        .getHeaders().getLocation().toString();
    // Captures query parameter t, made of word characters, dots, '=' and '-', in a location that
    // ends in #token-not-confirmed. For example, "…/login?t=ab.c#token-not-confirmed" yields
    // "ab.c".
    Matcher token = Pattern.compile("[?&]t=([\\w.=-]+)#token-not-confirmed$").matcher(location);
    assertTrue(token.find(), location);

    // The count before the resend is also the index of the first message that arrives after it.
    int before = mail.getReceivedMessages().length;
    // The token is posted as the raw text body, not as JSON.
    anonymous.setContentType(MediaType.TEXT_PLAIN);
    assertEquals(HttpStatus.NO_CONTENT, http.exchange("/user/registration/resend-confirmation", HttpMethod.POST,
        new HttpEntity<>(token.group(1), anonymous), String.class).getStatusCode());
    assertTrue(mail.waitForIncomingEmail(10000, before + 1));
    // The resent message is expected to carry a confirmation link.
    assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[before]).contains("confirm?token="));
  }

  @Test
  void invitedUserAcceptsAndSignsIn() {
    // The guest's email includes the organization id, so each test organization gets its own
    // guest.
    String guest = "guest" + organizationId + "@sites.test";
    HttpHeaders registered = invite(guest, "ROLE_ORGANIZATION_ADMIN");
    // The registration signs the invited admin in for the same session.
    assertEquals("[]", http.exchange("/api/organizations/" + organizationId + "/invited-users?filter=", HttpMethod.GET,
        new HttpEntity<>(registered), String.class).getBody());
    // A second sign-in from a fresh token session shows the invited account works with its own
    // credentials.
    signIn(guest, session(http.getForEntity("/api/token", java.util.Map.class), null));
  }
}
