/*
 * Works through the signed-in owner's client and headers from SignedInOwnerTest. It reads the
 * settings as a map, flips commentReply, sends the whole map back and reads it again to confirm
 * the change was kept. The two notification-list routes only need to answer 200, and the forged
 * unsubscribe token must get 400.
 */
package com.valtevik.webhelp.feedback.user.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The e-mail notification settings of a signed-in owner: read, changed and read back; the
 * feedback-related notifications and the important messages; a forged unsubscribe token is refused.
 */
class NotificationSettingsTest extends SignedInOwnerTest {

  @Test
  @SuppressWarnings({"rawtypes", "unchecked"})
  void signedInOwnerReadsAndChangesTheSettings() throws Exception {
    ResponseEntity<Map> settings = http.exchange("/api/users/email-notifications", HttpMethod.GET,
        new HttpEntity<>(headers), Map.class);
    assertEquals(HttpStatus.OK, settings.getStatusCode());
    Map<String, Object> changed = settings.getBody();
    // Negating Boolean.TRUE.equals turns null or false into true and true into false, so the value
    // always changes.
    changed.put("commentReply", !Boolean.TRUE.equals(changed.get("commentReply")));
    ResponseEntity<String> put = call(HttpMethod.PUT, "/api/users/email-notifications", changed,
        MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, put.getStatusCode(), put.getBody() + " " + changed);
    // A fresh GET, so this checks the stored value and not the PUT's echo.
    assertEquals(changed.get("commentReply"), http.exchange("/api/users/email-notifications", HttpMethod.GET,
        new HttpEntity<>(headers), Map.class).getBody().get("commentReply"));

    assertEquals(HttpStatus.OK, call(HttpMethod.GET, "/api/users/feedback-related-notifications", null, null)
        .getStatusCode());
    assertEquals(HttpStatus.OK, call(HttpMethod.GET, "/api/user/messages", null, null).getStatusCode());
    // This request carries headers built by session from a newly fetched /api/token response, not
    // the owner's headers.
    assertEquals(HttpStatus.BAD_REQUEST, http.exchange("/api/users/email-notifications/unsubscribe/forged",
        HttpMethod.PUT, new HttpEntity<>(session(http.getForEntity("/api/token", Map.class), null)), String.class)
        .getStatusCode());
  }
}
