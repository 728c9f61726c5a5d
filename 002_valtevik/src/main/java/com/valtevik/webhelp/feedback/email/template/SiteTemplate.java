/*
 * Produces email parameters for a trial subscription that is close to expiring. RecipientUtils
 * supplies the per-user values and the recipient set. templateParams builds a new map for one
 * userId, and extendedParams reuses it and adds appLogoURL. basicParams needs only the application
 * name and the role of the first member in the event.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.TrialSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Email template implementation for site subscription events.
 */
public class SiteTemplate implements TemplateParams<TrialSubscriptionCloseToExpireEvent> {

  /**
   * Configuration parameters
   */
  private AppConfig config;

  
  /**
   * Creates a new template object.
   * 
   * @param config application configuration.
   */
  public SiteTemplate(AppConfig config) {
    this.config = config;
  }

  @Override
  public Map<String, Object> basicParams(TrialSubscriptionCloseToExpireEvent notificationEvent) {
    Map<String, Object> params = new HashMap<>();

    params.put("applicationName", config.getApplicationName());
    // getMembers().get(0) requires at least one member, and only that member's role is put under
    // organizationId.
    params.put("organizationId", notificationEvent.getMembers().get(0).getRole());

    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, TrialSubscriptionCloseToExpireEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> notificationParams = new HashMap<>();

    notificationParams.put("applicationName", config.getApplicationName());
    // The name lookup is keyed by userId, so the resulting map belongs to a single recipient.
    notificationParams.put("userName", RecipientUtils.nameFor(userId, notificationEvent));
    notificationParams.put("subscriptionPage", notificationEvent.getSubscriptionPage());
    // The value under "organizationId" comes from RecipientUtils.emailFor for this user.
    notificationParams.put("organizationId", RecipientUtils.emailFor(userId, notificationEvent));

    return notificationParams;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, TrialSubscriptionCloseToExpireEvent notificationEvent)
      throws TokenGenerationException {
    // Building on templateParams keeps subscriptionPage, userName and organizationId identical
    // between the two variants.
    Map<String, Object> notificationParams = templateParams(userId, notificationEvent);
    // The configured logo URL goes through TemplateUtils.resolveUrl with the event URL as base.
    notificationParams.put("appLogoURL", TemplateUtils.resolveUrl(notificationEvent.getUrl(), config.getLogoUrl()));
    return notificationParams;
  }

  @Override
  public Set<Recipient> recipients(TrialSubscriptionCloseToExpireEvent notificationEvent) {
    // The recipient set is whatever RecipientUtils.recipientsOf returns for this event.
    return RecipientUtils.recipientsOf(notificationEvent);
  }

}
