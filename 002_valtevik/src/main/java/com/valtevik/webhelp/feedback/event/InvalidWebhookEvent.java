package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.subscription.checkout.WebHookEventException;

public class InvalidWebhookEvent extends FeedbackEvent {
  
  /**
   * The error.
   */
  private WebHookEventException webhookEvent;

  /**
   * The constructor.
   * 
   * @param uri           The host URI.
   * @param webhookEvent  The 2Co webhook event.
   */
  public InvalidWebhookEvent(String uri, WebHookEventException webhookEvent) {
    // The kind is always INVALID_2CO_WEBHOOK_EVENT, so callers cannot choose it.
    super(EventKind.INVALID_2CO_WEBHOOK_EVENT, uri);
    this.webhookEvent = webhookEvent;
  }

  /**
   * @return the 2Co webhook event.
   */
  public WebHookEventException getWebhookEvent() {
    return webhookEvent;
  }
  
}
