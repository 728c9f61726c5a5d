package com.valtevik.webhelp.feedback.user.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.webhelp.feedback.FeedBackApp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * The e-mail notification settings of a signed-in owner: read, changed and read back; the
 * feedback-related notifications and the important messages; a forged unsubscribe token is refused.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NotificationSettingsTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

  @Autowired
  TestRestTemplate rest;

  @SuppressWarnings("rawtypes")
  private HttpHeaders session(String cookie) {
    HttpHeaders headers = new HttpHeaders();
    if (cookie != null) {
      headers.add(HttpHeaders.COOKIE, cookie);
    }
    ResponseEntity<Map> token = rest.exchange("/api/token", HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    String set = token.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    HttpHeaders out = new HttpHeaders();
    out.add(HttpHeaders.COOKIE, set != null ? set.split(";")[0] : cookie);
    out.add("X-CSRF-TOKEN", (String) token.getBody().get("token"));
    out.setContentType(MediaType.APPLICATION_JSON);
    return out;
  }

  @Test
  void signedInOwnerReadsAndChangesTheSettings() throws Exception {
    TestRestTemplate http = rest.withRedirects(Redirects.DONT_FOLLOW);
    String organizationId = "ntf" + System.currentTimeMillis();
    String email = organizationId + "@sites.test";
    HttpHeaders headers = session(null);
    String owner = "{\"name\":\"Owner\",\"password\":\"Secret-pass1\",\"email\":\"" + email
        + "\",\"organizationId\":\"" + organizationId + "\"}";
    assertEquals(HttpStatus.OK, http.postForEntity("/user/registration", new HttpEntity<>(owner, headers), String.class)
        .getStatusCode());
    assertTrue(mail.waitForIncomingEmail(10000, 1));
    Matcher link = Pattern.compile("confirm\\?token=([\\w.\\-]+)").matcher(GreenMailUtil.getBody(mail.getReceivedMessages()[0]));
    assertTrue(link.find());
    http.exchange("/user/registration/confirm?token=" + link.group(1), HttpMethod.GET, new HttpEntity<>(headers), String.class);

    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    ResponseEntity<String> login = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(
        "organizationId=" + organizationId + "&email=" + email + "&password=Secret-pass1", headers), String.class);
    assertEquals(HttpStatus.FOUND, login.getStatusCode());
    assertTrue(!login.getHeaders().getLocation().toString().contains("error"), login.getHeaders().getLocation().toString());
    String cookie = login.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    HttpHeaders signedIn = session(cookie != null ? cookie.split(";")[0] : headers.getFirst(HttpHeaders.COOKIE));

    ResponseEntity<Map> settings = http.exchange("/api/users/email-notifications", HttpMethod.GET,
        new HttpEntity<>(signedIn), Map.class);
    assertEquals(HttpStatus.OK, settings.getStatusCode());
    Map<String, Object> changed = settings.getBody();
    changed.put("commentReply", !Boolean.TRUE.equals(changed.get("commentReply")));
    ResponseEntity<String> put = http.exchange("/api/users/email-notifications", HttpMethod.PUT,
        new HttpEntity<>(changed, signedIn), String.class);
    assertEquals(HttpStatus.OK, put.getStatusCode(), put.getBody() + " " + changed);
    assertEquals(changed.get("commentReply"), http.exchange("/api/users/email-notifications", HttpMethod.GET,
        new HttpEntity<>(signedIn), Map.class).getBody().get("commentReply"));

    assertEquals(HttpStatus.OK, http.exchange("/api/users/feedback-related-notifications", HttpMethod.GET,
        new HttpEntity<>(signedIn), String.class).getStatusCode());
    assertEquals(HttpStatus.OK, http.exchange("/api/user/messages", HttpMethod.GET,
        new HttpEntity<>(signedIn), String.class).getStatusCode());
    assertEquals(HttpStatus.BAD_REQUEST, http.exchange("/api/users/email-notifications/unsubscribe/forged", HttpMethod.PUT,
        new HttpEntity<>(session(null)), String.class).getStatusCode());
  }
}
