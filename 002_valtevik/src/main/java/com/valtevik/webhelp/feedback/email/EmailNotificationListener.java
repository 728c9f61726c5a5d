/*
 * Receives each FeedbackEvent published in the Spring context and turns it into e-mails:
 * EmailBuilder builds the Mail list for the event and EmailSender sends them in list order. The
 * notificationsEnabled property, true unless configured, switches most mails off, though the three
 * event types tested below are still mailed. Messaging, I/O, template and token failures are
 * logged, not thrown back to the publisher.
 */
package com.valtevik.webhelp.feedback.email;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import freemarker.template.TemplateException;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Listens to application events and sends an e-mail if needed.
 */
@Component
public class EmailNotificationListener implements ApplicationListener<FeedbackEvent> {
  private static final Logger logger = LoggerFactory.getLogger(EmailNotificationListener.class);
  
  @Autowired
  private EmailSender emailSender;

  /**
   * By default is true, however one can set false if the organization doesn't want to receive emails.
   */
  @Value("${feedback.email.enable.notifications:true}")
  private boolean notificationsEnabled;

 
  @Autowired
  private EmailBuilder emailComposer;
  
  @Override
  public void onApplicationEvent(FeedbackEvent event) {
    if (logger.isDebugEnabled()) {
      logger.debug("Handle feedback event {}: ", event);
    }
    
    // With notifications disabled, only the two user registration types and invalid webhook events
    // pass; any other type is dropped here before any mail is built. With them enabled, every type
    // goes on.
    if(!notificationsEnabled
        && EventType.USER_REGISTERED != event.getType()
        && EventType.USER_REGISTERED_FROM_COMMENTS_APP != event.getType()
        && EventType.INVALID_WEBHOOK_EVENT != event.getType()) {
      logger.debug("Email notification module is disabled.");
    } else {
      // One try covers building and the whole loop, so an exception from one send stops the loop
      // and the remaining mails in the list are not sent.
      try {
        List<Mail> emailsToSend = emailComposer.buildEmails(event);
        if (emailsToSend != null && !emailsToSend.isEmpty()) {
          logger.info("Emails ready to be sent.");
        }
        
        for (Mail emailMessage : emailsToSend) {
          emailSender.send(emailMessage);
        }
      } catch (MessagingException | IOException | TemplateException | TokenGenerationException e) {
        if (logger.isErrorEnabled()) {
          logger.error("Cannot send message.", e);
        }
      }
    }
  }

}
