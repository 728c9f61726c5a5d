/*
 * Turns a Mail value into a UTF-8 multipart MIME message and hands it to the injected
 * JavaMailSender, one message per call. Configuration and delivery failures are logged inside send
 * and not rethrown, so a caller looping over several mails goes on to the next one after a
 * failure.
 */
package com.valtevik.webhelp.feedback.email;

import java.io.UnsupportedEncodingException;

import jakarta.mail.MessagingException;
import jakarta.mail.SendFailedException;
import jakarta.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Mail sender.
 */
@Service
public class EmailSender {
  /**
   * Logger class for this class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(EmailSender.class);

  /**
   * The object used to send emails.
   */
  private final JavaMailSender mailSender;

  /**
   * Constructor.
   *
   * @param mailSender The sender to use.
   */
  @Autowired
  public EmailSender(JavaMailSender mailSender) {
    this.mailSender = mailSender;
  }

  /**
   * Sends the provided mail.
   *
   * @param mail The mail to send.
   *
   * @throws MessagingException Problems configuring the email.
   */
  public void send(Mail mail) throws MessagingException {
    try {
      MimeMessage message = mailSender.createMimeMessage();
      // Mixed multipart mode lets setText attach both a plain and an HTML body, and UTF-8 covers
      // non-ASCII names, subjects and bodies.
      MimeMessageHelper helper = new MimeMessageHelper(message, MimeMessageHelper.MULTIPART_MODE_MIXED,
          "UTF-8");
      // The two-argument setFrom encodes the display name and can throw
      // UnsupportedEncodingException, which is handled by the last catch.
      if (mail.getFromName() != null) {
        helper.setFrom(mail.getFrom(), mail.getFromName());
      } else {
        helper.setFrom(mail.getFrom());
      }
      helper.setTo(mail.getTo());
      helper.setSubject(mail.getSubject());
      // With HTML present both bodies are attached so the mail client can choose one. Plain text
      // is always available because MailBuilder.build rejects a null plain text.
      if(mail.getHtmlText() != null) {
        helper.setText(mail.getPlainText(), mail.getHtmlText());
      } else {
        helper.setText(mail.getPlainText());
      }
      // An empty reply address is skipped as well as a null one.
      if(mail.getReplyTo() != null && !mail.getReplyTo().isEmpty()) {
        helper.setReplyTo(mail.getReplyTo());
      }      
      LOGGER.info("Sending email to: {}, with subject: {}", mail.getTo(), mail.getSubject());
      mailSender.send(message);
      LOGGER.info("Email sent successfully");
    } catch (SendFailedException e) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Cannot connect to the email server. {}", e.getMessage(), e);        
      }
    } catch (MessagingException | MailException e) {
      if (LOGGER.isErrorEnabled()) {
        LOGGER.error("Cannot connect to the email server. {}", e.getMessage(), e);
      }
    } catch (UnsupportedEncodingException e) {
      if (LOGGER.isErrorEnabled()) {
        LOGGER.error("Cannot connect to the email server. {}", e.getMessage(), e);
      }
    }
  }
}
