/*
 * Supplies the template values and recipients for the subscription-threshold email. It reads the
 * app name from the configuration and takes each recipient's name and value from RecipientUtils by
 * user id. extendedParams reuses templateParams and only adds the logo URL, so any key added to
 * templateParams also reaches the extended map. Recipients come from the event through
 * RecipientUtils.
 */
package com.valtevik.webhelp.feedback.email.template;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.SubscriptionThresholdThreeExceededEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link SubscriptionThresholdThreeExceededEvent}. It includes parameters for
 * the templates and the recipients.
 * 
 */
public class SubscriptionPageParams implements TemplateParams<SubscriptionThresholdThreeExceededEvent> {

  private AppConfig appConfig;

  /**
   * Constructor.
   * 
   * @param appConfig Used to obtain app details
   */
  public SubscriptionPageParams(AppConfig appConfig) {
    this.appConfig = appConfig;
  }

  @Override
  public Map<String, Object> basicParams(SubscriptionThresholdThreeExceededEvent e) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SubscriptionThresholdThreeExceededEvent e) throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    params.put("subscriptionPage", e.getSubscriptionPage());
    params.put("applicationName", appConfig.getApplicationName());
    
    // Both entries are looked up by the recipient's id, so the maps for two recipients of one
    // event differ only here; organizationId takes the value returned by emailFor.
    params.put("userName", RecipientUtils.nameFor(userId, e));
    params.put("organizationId", RecipientUtils.emailFor(userId, e));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SubscriptionThresholdThreeExceededEvent e) throws TokenGenerationException {
    // Starts from a new map built by templateParams, so adding appLogoURL changes nothing shared
    // between calls.
    Map<String, Object> params = templateParams(userId, e);
    
    // The logo URL is resolved from the event's logo path together with the configured logo URL.
    params.put("appLogoURL", TemplateUtils.resolveUrl(e.getLogoPath(), appConfig.getLogoUrl()));
    return params;
  }

  @Override
  public Set<Recipient> recipients(SubscriptionThresholdThreeExceededEvent e) {
    return RecipientUtils.recipientsOf(e);
  }
}
