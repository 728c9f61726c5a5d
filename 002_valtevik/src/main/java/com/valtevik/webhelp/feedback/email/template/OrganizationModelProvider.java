/*
 * Supplies template data for organization follow-up emails. Every map is assembled from the
 * application name in AppConfig and lookups through RecipientUtils against the event.
 * extendedParams reuses the plain-text map and only adds the logo URL. Recipients come straight
 * from RecipientUtils.recipientsOf.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.FollowUpEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the organization follow-up event.
 */
public class OrganizationModelProvider implements TemplateParams<FollowUpEvent>{

  /**
   * Application configuration.
   */
  private AppConfig applicationConfig;
  
  /**
   * Constructor.
   * 
   * @param applicationConfig Application configuration.
   */
  public OrganizationModelProvider(AppConfig applicationConfig) {
    this.applicationConfig = applicationConfig;
  }

  @Override
  public Map<String, Object> basicParams(FollowUpEvent event) {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    // Only the first member is read, so an empty member list makes get(0) throw
    // IndexOutOfBoundsException before any template is processed.
    model.put("organizationId", RecipientUtils.emailFor(event.getMembers().get(0).getSeats(), event));
    
    return model;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, FollowUpEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    // The recipient's name and email entry are both looked up from the event by recipient id.
    model.put("userName", RecipientUtils.nameFor(recipientId, event));
    model.put("organizationId", RecipientUtils.emailFor(recipientId, event));
    
    return model;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, FollowUpEvent event)
      throws TokenGenerationException {
    // Starting from templateParams keeps the plain-text and HTML bodies on the same keys. The HTML
    // body adds only appLogoURL, resolved against the event's base URL.
    Map<String, Object> model = templateParams(recipientId, event);
    model.put("appLogoURL", TemplateUtils.resolveUrl(event.getBaseUrl(), applicationConfig.getAppLogoPath()));
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(FollowUpEvent event) {
    return RecipientUtils.recipientsOf(event);
  }
}
