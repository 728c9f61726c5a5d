/*
 * Fills the template parameters for subscription update emails from a SubscriptionUpdateEvent and
 * names one recipient. templateParams copies event fields into string-valued keys. extendedParams
 * reuses that map and adds appLogoURL, so both key sets stay in step. basicParams carries only the
 * application name and the getCode() value under organizationId.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SubscriptionUpdateEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Email template implementation for license events.
 */
public class LicenseTemplate implements TemplateParams<SubscriptionUpdateEvent> {

  /**
   * Application configuration that supplies the application name to every parameter method and the
   * logo URL to extendedParams.
   */
  private AppConfig config;
  
  
  public LicenseTemplate(AppConfig config) {
    this.config = config;
  }

  @Override
  public Map<String, Object> basicParams(SubscriptionUpdateEvent notificationEvent) {
    Map<String, Object> params = new HashMap<>();

    params.put("applicationName", config.getApplicationName());
    params.put("organizationId", notificationEvent.getCode());
    
    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer userId, SubscriptionUpdateEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> notificationParams = new HashMap<>();
    
    notificationParams.put("applicationName", config.getApplicationName());
    // Numeric event values are turned into strings before they go into the map. For example, a
    // count of 42 becomes "42", and a page-view limit of 50000L becomes "50000" below.
    notificationParams.put("subscriptionId", Integer.toString(notificationEvent.getCount()));
    notificationParams.put("ownerEmail", notificationEvent.getEmail());
    notificationParams.put("billingEmail", notificationEvent.getTitle());
    notificationParams.put("subscriptionPlan", notificationEvent.getDescription());
    notificationParams.put("subscriptionPlanStatus", notificationEvent.getName());
    notificationParams.put("startDate", notificationEvent.getStatus());
    notificationParams.put("endDate", notificationEvent.getAddress());
    notificationParams.put("pageViewsLimit", Long.toString(notificationEvent.getPageViewsLimit()));
    notificationParams.put("subscriptionUpdateMessage", notificationEvent.getNote());
    notificationParams.put("organizationId", notificationEvent.getCode());
    
    
    return notificationParams;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SubscriptionUpdateEvent notificationEvent) throws TokenGenerationException {
    // Starting from templateParams keeps the plain and extended variants on the same keys. The
    // only addition is the logo URL, resolved with getReason() as the base.
    Map<String, Object> notificationParams = templateParams(userId, notificationEvent);

    notificationParams.put("appLogoURL", TemplateUtils.resolveUrl(notificationEvent.getReason(), config.getLogoUrl()));
    
    return notificationParams;
  }

  @Override
  public Set<Recipient> recipients(SubscriptionUpdateEvent notificationEvent) {
    Set<Recipient> recipients = new HashSet<>(1);
    // The single recipient is the Recipient returned by the event's getRole(), and the set is
    // sized for that one entry.
    recipients.add(notificationEvent.getRole());

    return recipients;
  }

}
