/*
 * Supplies the template parameters for the e-mail sent when a subscription's page views pass their
 * first threshold. basicParams gives only the application name. templateParams adds the
 * subscription page and the recipient's name, looked up through RecipientUtils. extendedParams
 * adds the logo URL on top of those, and the recipients also come from RecipientUtils.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SubscriptionThresholdOneExceededEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters of the notification sent when the page views of a subscription exceeded
 * its first threshold.
 */
public class SubscriptionPayloadBuilder implements TemplateParams<SubscriptionThresholdOneExceededEvent> {
  /**
   * The application configuration.
   */
  private AppConfig config;

  /**
   * Constructor.
   *
   * @param config The application configuration.
   */
  public SubscriptionPayloadBuilder(AppConfig config) {
    this.config = config;
  }

  @Override
  public Map<String, Object> basicParams(SubscriptionThresholdOneExceededEvent event) {
    // A new map is built on each call, so callers can add entries without affecting other calls.
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", config.getApplicationName());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SubscriptionThresholdOneExceededEvent event)
      throws TokenGenerationException {
    // This builds its own map instead of starting from basicParams, so the application name is put
    // here again.
    Map<String, Object> params = new HashMap<>();
    params.put("subscriptionPage", event.getSubscriptionPage());
    params.put("applicationName", config.getApplicationName());
    params.put("userName", RecipientUtils.nameFor(userId, event));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SubscriptionThresholdOneExceededEvent event)
      throws TokenGenerationException {
    // Starting from templateParams means the HTML text holds every plain-text parameter plus the
    // logo.
    Map<String, Object> params = templateParams(userId, event);
    // The event's URL and the configured logo URL are both passed to TemplateUtils.resolveUrl.
    params.put("appLogoURL", TemplateUtils.resolveUrl(event.getUrl(), config.getLogoUrl()));
    return params;
  }

  @Override
  public Set<Recipient> recipients(SubscriptionThresholdOneExceededEvent event) {
    return RecipientUtils.recipientsOf(event);
  }
}
