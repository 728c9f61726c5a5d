/*
 * Event that wraps a WebHookEventException. Its type is always INVALID_2CO_WEBHOOK_EVENT, fixed by
 * the only constructor rather than chosen by the caller.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.subscription.checkout.WebHookEventException;

public class InvalidWebhookEvent extends BaseEvent {

  private WebHookEventException webhook;

  public InvalidWebhookEvent(String url, WebHookEventException webhook) {
    super(EventType2.INVALID_2CO_WEBHOOK_EVENT, url);
    this.webhook = webhook;
  }

  public WebHookEventException getWebhook() {
    return webhook;
  }

}
