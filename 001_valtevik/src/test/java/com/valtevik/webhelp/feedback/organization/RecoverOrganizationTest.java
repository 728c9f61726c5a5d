/*
 * Registers a new organization owner through the public registration endpoint and asks for
 * organization recovery by that address. Among the mails received, one must name the organization
 * and must not be the registration confirmation. Request headers come from the token endpoint
 * through SignedInOwnerTest.session, without signing in. The SMTP server runs in-process on the
 * port of the spring.mail.port system property, or 3025 if unset.
 */
package com.valtevik.webhelp.feedback.organization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.webhelp.feedback.FeedBackApp;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Recovering an organization: the registered owner asks by e-mail address and receives a mail that
 * names the organization.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RecoverOrganizationTest {

  /**
   * Static so the server is listening before the application context starts sending mail.
   */
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

  @Autowired
  TestRestTemplate http;

  @Test
  @SuppressWarnings("rawtypes")
  void recoveryMailNamesTheOrganization() {
    // The current time in milliseconds makes the identifier and the address new on each run, so
    // registration does not collide with data left by earlier runs.
    String organizationId = "rec" + System.currentTimeMillis();
    String email = organizationId + "@sites.test";
    // Builds the request headers from the /api/token response; no user is signed in at this point.
    HttpHeaders headers = SignedInOwnerTest.session(http.getForEntity("/api/token", Map.class), null);
    headers.setContentType(MediaType.APPLICATION_JSON);

    String owner = "{\"name\":\"Owner\",\"password\":\"Secret-pass1\",\"email\":\"" + email
        + "\",\"organizationId\":\"" + organizationId + "\"}";
    // Registration must succeed before recovery can find an organization for the address.
    assertEquals(HttpStatus.OK, http.postForEntity("/user/registration", new HttpEntity<>(owner, headers), String.class)
        .getStatusCode());

    String recover = "{\"emailAddress\":\"" + email + "\"}";
    assertEquals(HttpStatus.OK, http.postForEntity("/api/organizations/recover-organization",
        new HttpEntity<>(recover, headers), String.class).getStatusCode());

    // Two mails are awaited, one for the registration and one for the recovery; their order is not
    // assumed.
    assertTrue(mail.waitForIncomingEmail(10000, 2));
    MimeMessage[] received = mail.getReceivedMessages();
    // Excluding bodies that contain the confirm-token link ensures that the registration
    // confirmation alone cannot satisfy the check.
    assertTrue(Arrays.stream(received).anyMatch(m -> GreenMailUtil.getBody(m).contains(organizationId)
        && !GreenMailUtil.getBody(m).contains("confirm?token=")), "no recovery mail");
  }
}
