/*
 * Supplies template data for paid-subscription expiry emails from AppConfig and the event alone.
 * The subject names the application and the first member's role. The plain-text body adds the
 * subscription page and the recipient's name and email from RecipientUtils. The HTML body reuses
 * that map with a logo URL added, and recipients come straight from RecipientUtils.recipientsOf.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiringEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the user subscription (an expiring event).
 */
public class UserSubscriptionModelProvider implements TemplateParams<PaidSubscriptionExpiringEvent> {

  /**
   * Application configuration.
   */
  private AppConfig applicationConfig;
  
  /**
   * Constructor.
   * 
   * @param applicationConfig Application configuration.
   */
  public UserSubscriptionModelProvider(AppConfig applicationConfig) {
    this.applicationConfig = applicationConfig;
  }

  @Override
  public Map<String, Object> basicParams(PaidSubscriptionExpiringEvent event) {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    // Only the first member is read, so an empty member list makes get(0) throw
    // IndexOutOfBoundsException.
    model.put("organizationId", event.getMembers().get(0).getRole());
    
    return model;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, PaidSubscriptionExpiringEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    // The name and the email entry are looked up from the event by recipient id, so each recipient
    // gets their own values.
    model.put("userName", RecipientUtils.nameFor(recipientId, event));
    model.put("subscriptionPage", event.getSubscriptionPage());
    model.put("organizationId", RecipientUtils.emailFor(recipientId, event));
    
    return model;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, PaidSubscriptionExpiringEvent event)
      throws TokenGenerationException {
    // Reusing templateParams keeps both bodies on the same keys. Only the HTML body gets
    // appLogoURL, resolved against the event's base URL.
    Map<String, Object> model = templateParams(recipientId, event);
    model.put("appLogoURL", TemplateUtils.resolveUrl(event.getBaseUrl(), applicationConfig.getAppLogoPath()));
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(PaidSubscriptionExpiringEvent event) {
    // The recipient set comes directly from RecipientUtils, with no filtering here.
    return RecipientUtils.recipientsOf(event);
  }
}
