/*
 * Turns an EmailMessage into a UTF-8 multipart MIME message and hands it to the injected
 * JavaMailSender. Failures while building or sending are logged rather than rethrown.
 */
package com.valtevik.webhelp.feedback.email;

import jakarta.mail.MessagingException;
import jakarta.mail.SendFailedException;
import jakarta.mail.internet.MimeMessage;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Base e-mail sender. 
 * 
 */
@Service
public class EmailSender {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(EmailSender.class);
  
  /**
   * The mail sender
   */
  private final JavaMailSender mailSender;
  
  /**
   * Autowired constructor.
   * 
   * @param mailSender The mail sender.
   */
  @Autowired
  public EmailSender(JavaMailSender mailSender) {
    this.mailSender = mailSender;
  }
  
  /**
   * Send a message.
   * 
   * @param emailMessage The message to send.
   * @throws MessagingException
   */
  public void send(EmailMessage emailMessage) throws MessagingException {
    try {
      MimeMessage message = mailSender.createMimeMessage();
      // Mixed multipart mode and UTF-8 are fixed for every message, including the encoding of the
      // sender's display name.
      MimeMessageHelper helper = new MimeMessageHelper(message, MimeMessageHelper.MULTIPART_MODE_MIXED, "UTF-8");

      // The form with a display name can throw UnsupportedEncodingException, which is why that
      // exception is caught below.
      if (emailMessage.getSenderName() != null) {
        helper.setFrom(emailMessage.getFrom(), emailMessage.getSenderName());
      } else {
        helper.setFrom(emailMessage.getFrom());
      }
      helper.setTo(emailMessage.getTo());
      helper.setSubject(emailMessage.getSubject());

      // With an HTML body, both the plain and the HTML text are set as alternative parts;
      // otherwise only the plain text is set.
      if (emailMessage.getHtmlBody() != null) {
        helper.setText(emailMessage.getTextBody(), emailMessage.getHtmlBody());
      } else {
        helper.setText(emailMessage.getTextBody());
      }
      
      // Reply-to is set only when it is non-null and non-empty, so an empty value leaves the
      // header unset.
      if (emailMessage.getReplyTo() != null && !emailMessage
          .getReplyTo()
          .isEmpty()) {
        helper.setReplyTo(emailMessage.getReplyTo());
      }
      
      LOG.info("Sending email to: {}, with subject: {}", emailMessage.getTo(), emailMessage.getSubject());
      mailSender.send(message);
      LOG.info("Email sent successfully");
    } catch (SendFailedException e) {
      if(LOG.isInfoEnabled()) {
        LOG.info("Cannot connect to the email server. {}", e.getMessage(), e);
      }
    } catch (MessagingException | MailException e) {
      if(LOG.isErrorEnabled()) {
        LOG.error("Cannot connect to the email server. {}", e.getMessage(), e);
      }
    } catch (UnsupportedEncodingException e) {
      if(LOG.isErrorEnabled()) {
        LOG.error("Cannot connect to the email server. {}", e.getMessage(), e);
      }
    }
  }
}
