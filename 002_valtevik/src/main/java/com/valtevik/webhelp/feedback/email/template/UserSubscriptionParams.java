/*
 * Supplies the template values and recipients for the email sent once the five-day subscription
 * period has passed. The configuration gives the app name, and RecipientUtils resolves each
 * recipient's name and the organizationId value from the user id. extendedParams builds on
 * templateParams by adding only the logo URL, so the two maps stay in step. Recipients are taken
 * from the event through RecipientUtils.
 */
package com.valtevik.webhelp.feedback.email.template;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.SubscriptionFiveDaysPassedEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link SubscriptionFiveDaysPassedEvent}. It includes parameters for
 * the templates and the recipients.
 * 
 */
public class UserSubscriptionParams implements TemplateParams<SubscriptionFiveDaysPassedEvent> {

  /**
   * For obtaining app details (name, base URL).
   */
  private AppConfig appConfig;
  
  /**
   * Constructor.
   * 
   * @param appConfig See {@link #appConfig}.
   */
  public UserSubscriptionParams(AppConfig appConfig) {
    this.appConfig = appConfig;
  }
  
  @Override
  public Map<String, Object> basicParams(SubscriptionFiveDaysPassedEvent e) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SubscriptionFiveDaysPassedEvent e) throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    params.put("applicationName", appConfig.getApplicationName());
    
    // The name and, below, the organizationId value are looked up for the given recipient id, so
    // each recipient gets its own map; organizationId holds what emailFor returns.
    params.put("userName", RecipientUtils.nameFor(userId, e));
    params.put("subscriptionPage", e.getSubscriptionPage());
    params.put("organizationId", RecipientUtils.emailFor(userId, e));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SubscriptionFiveDaysPassedEvent e) throws TokenGenerationException {
    // A fresh map from templateParams is extended here, so nothing shared between calls is
    // modified.
    Map<String, Object> params = templateParams(userId, e);
    
    // Resolves the event's logo path against the configured logo URL for the HTML variant.
    params.put("appLogoURL", TemplateUtils.resolveUrl(e.getLogoPath(), appConfig.getLogoUrl()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(SubscriptionFiveDaysPassedEvent e) {
    return RecipientUtils.recipientsOf(e);
  }
}
