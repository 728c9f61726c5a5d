package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.InvalidWebhookEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.subscription.checkout.CheckoutException;
import com.valtevik.webhelp.feedback.subscription.checkout.WebHookEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler for events generated when the behavior of the app is not expected.
 */
@Component
public class MessageHandler implements EventMapper<com.valtevik.webhelp.feedback.event.InvalidWebhookEvent> {
  
  /**
   * The configuration service.
   */
  @Autowired
  private FeedbackSettings configurationService;

  /**
   * Creates an event to be notified when the application does not have the expected behavior. 
   * 
   * @param event the base event providing the info. 
   */
  @Override
  public FeedbackEvent convert(com.valtevik.webhelp.feedback.event.InvalidWebhookEvent event) {
    // The failed webhook is carried inside the CheckoutException. That exception must hold a
    // non-null event, because its type and parameters are read below.
    CheckoutException exception = event.getWebhookEvent();
    WebHookEvent webHookEvent = 
        exception.getEvent();
    // The notice goes to the configured notification address, not to any site user. The recipient
    // name is left null.
    return new InvalidWebhookEvent(exception, event.getUri(), 
        new Recipient(null, configurationService.getSalesAccountEmailAddress()), exception.getMessage(),
        webHookEvent.getType().name(), webHookEvent.getParameters());
  }
  
}
