package com.valtevik.webhelp.feedback.email;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.Notification;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.List;

import jakarta.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * Sends notification emails.
 */
@Component
public class FeedbackNotificationListener implements ApplicationListener<Notification> {
  /**
   * Logger class for this class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(FeedbackNotificationListener.class);
  
  /**
   * Mail sender.
   */
  @Autowired
  private EmailSender emailSender;
  /**
   * Enables notifications delivery to recipients. 
   */
  @Value("${feedback.email.enable.notifications:true}")
  private boolean notificationsEnabled;
  
  /**
   * Mail composer.
   */
  @Autowired
  private EmailNotificationBuilder mailComposer;

  /**
   * Sends emails to recipients based on the event parameter.
   * 
   * @param event Application event that triggered this update.
   */
  @Override
  public void onApplicationEvent(final Notification event) {
    // Runs for every Notification published in the application context.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Handle feedback event {}: ", event);
    }
    
    // Mail notification module can be disabled.
    // But registration and invalid webhook notifications are always sent.
    if (!notificationsEnabled && event.getEventType() != EventType.USER_REGISTERED
        && event.getEventType() != EventType.USER_REGISTERED_FROM_COMMENTS_APP
        && event.getEventType() !=  EventType.INVALID_WEBHOOK_EVENT) {
      LOGGER.debug("Email notification module is disabled.");
    } else {
      try {
        // The composer picks the recipients and builds the mails, so an empty list sends nothing.
        List<Mail> mails = mailComposer.buildEmails(event);
        if(mails != null && !mails.isEmpty()) {
          LOGGER.info("Emails ready to be sent.");
        }
        // Mails go out one by one; EmailSender logs and absorbs its own failures, so one failed
        // recipient does not stop the rest.
        for (Mail mail : mails) {
          emailSender.send(mail);
        }
      } catch (MessagingException | IOException | TemplateException | TokenEncodingException e) {
        if (LOGGER.isErrorEnabled()) {
          LOGGER.error("Cannot send message.", e);
        }
      }
    }
  }
}
