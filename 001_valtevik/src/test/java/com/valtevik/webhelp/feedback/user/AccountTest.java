/*
 * Drives the running server over real HTTP, with one Java HttpClient per simulated browser, and
 * catches outgoing mail with GreenMail. The single test runs its steps in order on one account: it
 * is registered, confirmed, signed in, deleted, recovered, and given a new password through the
 * mailed reset link. Session gets a CSRF token lazily before its first request and drops it after
 * signing in. link polls the mailbox for the confirmation and reset tokens.
 */
package com.valtevik.webhelp.feedback.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.webhelp.feedback.FeedBackApp;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Registration with its confirmation mail, sign-in, the method security of the account routes,
 * deleting the account, and the forgotten password link, through the running program.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AccountTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

  @LocalServerPort
  int port;

  // Long: the reset link's token, which holds both, is then longer than 255 characters.
  private final String org = "acc" + System.currentTimeMillis();
  /**
   * The email contains the org string twice, once before and once after the @.
   */
  private final String email = "ann" + org + "@" + org + ".test";

  @Test
  void registeredUserSignsInAndIsHeldToTheRoutesRoles() throws Exception {
    Session anonymous = new Session();
    HttpResponse<String> registered = anonymous.send("POST", "/user/registration", "application/json",
        "{\"name\":\"Ann\",\"password\":\"Secret123!\",\"email\":\"" + email + "\",\"organizationId\":\"" + org + "\"}");
    assertEquals(200, registered.statusCode(), registered.body());
    // Right after registration the account reports itself as not yet validated.
    assertTrue(registered.body().contains("\"validated\":false"), registered.body());

    // The capture takes word characters, dots and hyphens. link returns the newest mail that
    // matches.
    String confirm = link("/user/registration/confirm\\?token=([\\w.-]+)");
    // Redirects are not followed, so the Location header can be read. Its fragment tells a
    // confirmed token apart from a refused one.
    assertTrue(anonymous.send("GET", "/user/registration/confirm?token=" + confirm, null, null)
        .headers().firstValue("Location").get().endsWith("#token-confirmed"));
    assertTrue(anonymous.send("GET", "/user/registration/confirm?token=forged", null, null)
        .headers().firstValue("Location").get().endsWith("#invalid-token"));

    Session user = new Session();
    // A successful sign-in redirects to a location ending in "/". A failed one ends in "#error",
    // as checked further down.
    assertTrue(user.signIn("Secret123!").endsWith("/"));
    // Pulls the numeric userId out of the registration response body.
    String id = registered.body().replaceAll(".*\"userId\":(\\d+).*", "$1");
    assertEquals("ROLE_SITE_OWNER", user.send("GET", "/api/users/" + id + "/highest/role", null, null).body());
    // Only a deleted account may be recovered: method security refuses the others.
    assertEquals(403, user.send("PUT", "/api/users/recover", null, null).statusCode());
    // A site that does not exist.
    HttpResponse<String> noSite = user.send("GET", "/api/users/community/count?siteId=987654321", null, null);
    assertEquals(404, noSite.statusCode());
    // Besides the 404, the body carries the program's internal error code 004.
    assertTrue(noSite.body().contains("\"internalErrorCode\":\"004\""), noSite.body());

    // The password goes as the raw request body. A wrong one gets 401 and leaves the account in
    // place.
    assertEquals(401, user.send("DELETE", "/api/users/delete", "application/json", "wrong").statusCode());
    HttpResponse<String> deleted = user.send("DELETE", "/api/users/delete", "application/json", "Secret123!");
    assertEquals(200, deleted.statusCode(), deleted.body());
    assertTrue(deleted.body().contains("\"deletedAccount\":true"), deleted.body());
    // A new session after deletion. The deleted account can still sign in, since the recover call
    // in this session succeeds.
    Session again = new Session();
    again.signIn("Secret123!");
    HttpResponse<String> recovered = again.send("PUT", "/api/users/recover", null, null);
    assertEquals(200, recovered.statusCode(), recovered.body());
    assertTrue(recovered.body().contains("\"deletedAccount\":false"), recovered.body());

    // Forgotten password: the mailed link sets the new password, once it is used, a forged one is refused.
    anonymous.send("POST", "/users/forgot-password", "application/json",
        "{\"emailAddress\":\"" + email + "\",\"organizationId\":\"" + org + "\"}");
    String reset = link("/reset-password\\?token=([\\w.-]+)");
    // The forged token is tried first, while the real one is still unused.
    assertEquals(400, anonymous.send("POST", "/users/reset-password?token=forged", "application/json",
        "{\"newPassword\":\"Other123!\"}").statusCode());
    assertEquals(200, anonymous.send("POST", "/users/reset-password?token=" + reset, "application/json",
        "{\"newPassword\":\"Other123!\"}").statusCode());
    // After the reset the old password no longer works, and sign-in redirects to a location ending
    // in "#error".
    assertTrue(new Session().signIn("Secret123!").endsWith("#error"));
    String signedIn = new Session().signIn("Other123!");
    // The new password gives a non-empty redirect that does not lead back to /login.
    assertTrue(!signedIn.isEmpty() && !signedIn.contains("/login"), signedIn);
  }

  /**
   * Polls up to 50 times with 200 ms pauses, about 10 seconds in all, and scans messages newest
   * first. It removes quoted-printable soft line breaks ("=\r\n") and turns "=3D" back into "=",
   * so a link that was wrapped or encoded in the mail source still matches.
   */
  private String link(String pattern) throws Exception {
    for (int attempt = 0; attempt < 50; attempt++) {
      var messages = mail.getReceivedMessages();
      for (int i = messages.length - 1; i >= 0; i--) {
        Matcher m = Pattern.compile(pattern).matcher(
            GreenMailUtil.getWholeMessage(messages[i]).replace("=\r\n", "").replace("=3D", "="));
        if (m.find()) {
          return m.group(1);
        }
      }
      Thread.sleep(200);
    }
    // An AssertionError, so JUnit reports a missing mail as a failed test.
    throw new AssertionError("no mail with " + pattern);
  }

  /** A browser: keeps its cookies and sends the CSRF token that GET /api/token gives. */
  private class Session {
    /**
     * Each Session has its own CookieManager, so every Session is a separate server session.
     * Redirects are never followed, so callers read Location themselves.
     */
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER).build();
    String csrf;

    HttpResponse<String> send(String method, String path, String type, String body) throws Exception {
      // A null csrf means a token must be fetched first.
      if (csrf == null) {
        // Set to "" before the nested token request, so that inner send sees a non-null value and
        // does not recurse again. The token request itself goes out with an empty header.
        csrf = "";
        csrf = send("GET", "/api/token", null, null).body().replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
      }
      // The CSRF header goes on every request, GET included.
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
          .header("X-CSRF-TOKEN", csrf)
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
      if (type != null) {
        request.header("Content-Type", type);
      }
      return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    String signIn(String password) throws Exception {
      HttpResponse<String> answer = send("POST", "/login", "application/x-www-form-urlencoded",
          "organizationId=" + org + "&email=" + email + "&password=" + password);
      // Cleared after sign-in, so the next send fetches a token for the signed-in session.
      csrf = null;
      // Returns "" when the response has no Location header.
      return answer.headers().firstValue("Location").orElse("");
    }
  }
}
