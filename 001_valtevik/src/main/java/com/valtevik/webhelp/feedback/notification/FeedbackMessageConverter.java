/*
 * Turns an invalid-webhook event into an email notification addressed to the sales account. handle
 * unpacks the webhook exception carried by the event and reads the failed webhook event inside it.
 * It copies the exception message, that event's type name and its parameters into an
 * InvalidWebhookNotification. The sales address comes from the injected FeedbackSettings, so the
 * instance must be Spring-managed.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.event.InvalidWebhookEvent;
import com.valtevik.webhelp.feedback.events.InvalidWebhookNotification;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.subscription.checkout.WebHookEvent;
import com.valtevik.webhelp.feedback.subscription.checkout.WebHookEventException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for invalid webhook events.
 */
@Component
public class FeedbackMessageConverter implements EventHandler<InvalidWebhookEvent> {
  
  /**
   * The server information data.
   */
  @Autowired
  private FeedbackSettings serverInfo;
  
  /**
   * Converts an invalid webhook event.
   * @param messageEvent The invalid webhook event.
   * @return The email event.
   */
  @Override
  public Notification handle(InvalidWebhookEvent messageEvent) {
    
    WebHookEventException webhook = messageEvent.getWebhook();
    // The exception must carry a non-null event, because its type and parameters are read below.
    WebHookEvent webHookEvent = webhook.getEvent();
    
    // The Recipient gets null as its first argument and the configured sales address as its
    // second.
    Notification emailEvent = new InvalidWebhookNotification(
        webhook, 
        messageEvent.getUrl(), 
        new Recipient(null, this.serverInfo.getSalesAccountEmailAddress()), 
        webhook.getMessage(),
        webHookEvent.getType().name(),
        webHookEvent.getParameters());
    return emailEvent;
  }

}
