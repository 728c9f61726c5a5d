/*
 * Supplies template data for the notice sent one month before permanent deletion. Both body models
 * start from the unsubscribe parameters that UnsubscribeLinkBuilder builds for the event's base
 * URL, type and recipient. They then add the application name, subscription page, and the
 * recipient's name and email from RecipientUtils. The HTML model also adds the logo URL, while the
 * subject map and recipient set need no recipient id.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.OneMonthBeforePermanentDeletionEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the one month before permanent deletion event.
 */
public class SubscriptionModelProvider implements TemplateParams<OneMonthBeforePermanentDeletionEvent>{

  /**
   * Application configuration.
   */
  private AppConfig applicationConfig;
  
  /**
   * Builds the starting map for both body models.
   */
  private UnsubscribeLinkBuilder subscriptionModelBuilder;
  
  /**
   * Constructor.
   * 
   * @param applicationConfig Application configuration.
   * @param subscriptionModelBuilder Base model.
   */
  public SubscriptionModelProvider(AppConfig applicationConfig, UnsubscribeLinkBuilder subscriptionModelBuilder) {
    this.applicationConfig = applicationConfig;
    this.subscriptionModelBuilder = subscriptionModelBuilder;
  }

  @Override
  public Map<String, Object> basicParams(OneMonthBeforePermanentDeletionEvent event) {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    // Only the first member's role feeds the subject, so an empty member list makes get(0) throw
    // IndexOutOfBoundsException.
    model.put("organizationId", event.getMembers().get(0).getRole());
    
    return model;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer recipientId, OneMonthBeforePermanentDeletionEvent event)
      throws TokenGenerationException {
    // This call uses the same arguments as the call in extendedParams.
    Map<String, Object> model = subscriptionModelBuilder.unsubscribeParams(event.getBaseUrl(),
        -1,
        event.getType(),
        recipientId);
    
    // Event content
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("userName", RecipientUtils.nameFor(recipientId, event));
    model.put("subscriptionPage", event.getSubscriptionPage());
    model.put("organizationId", RecipientUtils.emailFor(recipientId, event));
    
    return model;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, OneMonthBeforePermanentDeletionEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = subscriptionModelBuilder.unsubscribeParams(event.getBaseUrl(),
        -1,
        event.getType(),
        recipientId);
    // The logo is resolved against the event's base URL, the same value passed to
    // unsubscribeParams above.
    model.put("appLogoURL", TemplateUtils.resolveUrl(event.getBaseUrl(), applicationConfig.getAppLogoPath()));
    
    // Event content
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("userName", RecipientUtils.nameFor(recipientId, event));
    model.put("subscriptionPage", event.getSubscriptionPage());
    model.put("organizationId", RecipientUtils.emailFor(recipientId, event));
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(OneMonthBeforePermanentDeletionEvent event) {
    // The recipient set comes directly from RecipientUtils, with no filtering here.
    return RecipientUtils.recipientsOf(event);
  }
}
