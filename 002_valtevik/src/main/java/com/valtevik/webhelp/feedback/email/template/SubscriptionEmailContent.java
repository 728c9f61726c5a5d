/*
 * Builds parameters for the trial-expires-in-one-day email from AppConfig and the event's member
 * list. RecipientUtils maps each member to a recipient whose id is the member's seats value.
 * templateParams uses that id to look up the member's name and role value again, and either comes
 * back null when no member matches. extendedParams reuses templateParams and only adds the logo
 * URL.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Trial subscription expires in one day email content builder.
 * 
 *
 */
public class SubscriptionEmailContent implements TemplateParams<TrialSubscriptionExpiresInOneDayEvent> {
  /**
   * Application properties.
   */
  private AppConfig config;
  
  /**
   * Constructor.
   * 
   * @param config App properties.
   */
  public SubscriptionEmailContent(AppConfig config) {
    this.config = config;
  }
  
  @Override
  public Map<String, Object> basicParams(TrialSubscriptionExpiresInOneDayEvent event) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", this.config.getApplicationName());
    // Only the first member is read, so an empty item list throws IndexOutOfBoundsException here.
    params.put("organizationId", event.getItems().get(0).getRole());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, TrialSubscriptionExpiresInOneDayEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", this.config.getApplicationName());
    // The name is null when no member's seats value equals userId.
    params.put("userName", RecipientUtils.nameFor(userId, event));
    params.put("subscriptionPage", event.getTitle());
    params.put("organizationId", RecipientUtils.emailFor(userId, event));
    return params;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer userId, TrialSubscriptionExpiresInOneDayEvent event)
      throws TokenGenerationException {
    // templateParams returns a new HashMap each time, so adding the logo here does not affect
    // other calls.
    Map<String, Object> params = templateParams(userId, event);
    params.put("appLogoURL", TemplateUtils.resolveUrl(event.getUrl(), this.config.getLogoPath()));
    return params;
  }

  @Override
  public Set<Recipient> recipients(TrialSubscriptionExpiresInOneDayEvent event) {
    return RecipientUtils.recipientsOf(event);
  }
}
