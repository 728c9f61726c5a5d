/*
 * Builds the email parameters for an event of type SubscriptionThresholdTwoExceededEvent.
 * Recipients and each recipient's name and email come from RecipientUtils. basicParams here
 * carries only the application name, with no organizationId key, unlike the other subscription
 * templates. extendedParams reuses the templateParams map and adds the logo URL.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SubscriptionThresholdTwoExceededEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Email template implementation for site subscription events.
 */
public class SubscriptionTemplate implements TemplateParams<SubscriptionThresholdTwoExceededEvent> {

  /**
   * Application configuration, read for the application name and the logo URL.
   */
  private AppConfig config;


  /**
   * Creates a new template object.
   * 
   * @param config application configuration.
   */
  public SubscriptionTemplate(AppConfig config) {
    this.config = config;
  }

  @Override
  public Map<String, Object> basicParams(SubscriptionThresholdTwoExceededEvent notificationEvent) {
    Map<String, Object> params = new HashMap<>();

    // No organizationId is added here and the event is not read, so the basic map is the same for
    // every event.
    params.put("applicationName", config.getApplicationName());

    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SubscriptionThresholdTwoExceededEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> notificationParams = new HashMap<>();
    notificationParams.put("subscriptionPage", notificationEvent.getSubscriptionPage());
    notificationParams.put("applicationName", config.getApplicationName());
    // nameFor receives userId, so this map is built for one recipient at a time.
    notificationParams.put("userName", RecipientUtils.nameFor(userId, notificationEvent));
    // The value under "organizationId" comes from RecipientUtils.emailFor for this user.
    notificationParams.put("organizationId", RecipientUtils.emailFor(userId, notificationEvent));

    return notificationParams;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SubscriptionThresholdTwoExceededEvent notificationEvent)
      throws TokenGenerationException {
    // The extended map is the templateParams map plus appLogoURL, so any key added to
    // templateParams also appears here.
    Map<String, Object> notificationParams = templateParams(userId, notificationEvent);

    // The configured logo URL goes through TemplateUtils.resolveUrl with the event URL as base.
    notificationParams.put("appLogoURL", TemplateUtils.resolveUrl(notificationEvent.getUrl(), config.getLogoUrl()));

    return notificationParams;
  }

  @Override
  public Set<Recipient> recipients(SubscriptionThresholdTwoExceededEvent notificationEvent) {
    return RecipientUtils.recipientsOf(notificationEvent);
  }

}
