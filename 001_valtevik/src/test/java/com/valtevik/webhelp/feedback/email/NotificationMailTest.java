/*
 * Runs the application with an in-process SMTP server and hands domain events directly to the
 * event handler bean, then inspects what the SMTP server received. onlyMail expects exactly one
 * received mail, so each test sends a single event. One test sends a technical-support contact
 * event and checks the recipient, subject and body. The other sends a user-registration event and
 * checks the confirmation link built from the event's URL and token.
 */
package com.valtevik.webhelp.feedback.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.event.SiteMemberEvent;
import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The notification mails: a domain event handed to the program's event bus reaches its mapper,
 * its model builder and its templates, and the mail reaches the SMTP server.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NotificationMailTest {

  /**
   * Static so the server is listening before the Spring context sends mail. The port comes from
   * the spring.mail.port system property, or 3025 if unset, and authentication is disabled so the
   * application can send without credentials.
   */
  @RegisterExtension
  static GreenMailExtension smtp = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
      .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

  @Autowired
  EventHandler events;

  /**
   * Waits up to 15 seconds for at least one mail in case sending finishes after handle returns. It
   * then requires exactly one, so a second mail caused by the same event fails the test.
   */
  private MimeMessage onlyMail() throws InterruptedException {
    assertTrue(smtp.waitForIncomingEmail(15000, 1), "no mail was sent");
    MimeMessage[] mails = smtp.getReceivedMessages();
    assertEquals(1, mails.length);
    return mails[0];
  }

  @Test
  void technicalSupportContactReachesTheSupportAddress() throws Exception {
    events.handle(new SiteMemberEvent(EventKind.CONTACT_TECHNICAL_SUPPORT_EVENT, "http://localhost:8080",
        "reader@example.test", "Ann Reader", "The search finds nothing"));
    MimeMessage mail = onlyMail();
    // The recipient comes from the test home's settings, not from the event, which carries the
    // reader's own address.
    assertEquals("support@localhost.test", mail.getAllRecipients()[0].toString());
    assertTrue(mail.getSubject().contains("Ann Reader"), mail.getSubject());
    assertTrue(GreenMailUtil.getBody(mail).contains("The search finds nothing"));
  }

  @Test
  void registrationSendsTheConfirmationLinkToTheNewUser() throws Exception {
    UserInfoDTO user = new UserInfoDTO();
    user.setUserId(41);
    user.setName("Bo Writer");
    user.setEmail("bo@example.test");
    // The event URL ends in a registration path, yet the expected link keeps only its scheme, host
    // and port, followed by the confirm path and the token "tok-41".
    events.handle(new UserEvent(EventKind.USER_REGISTERED, "http://localhost:8080/register", user, "tok-41"));
    MimeMessage mail = onlyMail();
    assertEquals("bo@example.test", mail.getAllRecipients()[0].toString());
    assertTrue(GreenMailUtil.getBody(mail).contains("http://localhost:8080/user/registration/confirm?token=tok-41"),
        GreenMailUtil.getBody(mail));
  }
}
