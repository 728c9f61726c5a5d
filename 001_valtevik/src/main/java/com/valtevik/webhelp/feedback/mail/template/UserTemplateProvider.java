/*
 * Builds the models for the trial-subscription-expired notification from the event and the
 * application id. The logo model is the plain model plus a logo URL, so any key added to
 * buildModel appears in both. User name, organization id and recipients are resolved through
 * SubscriptionUtils.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventParticipant;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * User template provider.
 */
public class UserTemplateProvider implements NotificationProvider<TrialSubscriptionExpiredEvent> {
  
  /**
   * Application  information.
   */
  private SiteInfo applicationInfo;
  /**
   * Constructor.
   * 
   * @param applicationInfo Application related information.
   */
  public UserTemplateProvider(SiteInfo applicationInfo) {
    this.applicationInfo = applicationInfo;
  }
  
  @Override
  public Map<String, Object> buildSummaryModel(TrialSubscriptionExpiredEvent event) {
    Map<String, Object> model = new HashMap<>();
    model.put("applicationName", applicationInfo.getId());
    // Reads the first participant, so the event needs at least one, and it must be an
    // EventParticipant for the cast to succeed.
    model.put("organizationId", ((EventParticipant) event.getParticipants().get(0)).getOrganizationId());
    return model;
  }

  @Override
  public Map<String, Object> buildModel(Integer organizationUnitId, TrialSubscriptionExpiredEvent event) throws TokenEncodingException {
    Map<String, Object> model = new HashMap<>();
    model.put("applicationName", applicationInfo.getId());
    // The user name and organization id depend on the organization unit passed in, so each unit
    // gets its own model.
    model.put("userName", SubscriptionUtils.getUserName(organizationUnitId, event));
    model.put("subscriptionPage", event.getSubscriptionPage());
    model.put("organizationId", SubscriptionUtils.getOrganizationId(organizationUnitId, event));
    return model;
  }
  
  @Override
  public Map<String, Object> buildModelWithLogo(Integer organizationUnitId, TrialSubscriptionExpiredEvent event) throws TokenEncodingException {
    // Reusing buildModel keeps the two models in step, and any TokenEncodingException it throws
    // propagates to the caller.
    Map<String, Object> model = buildModel(organizationUnitId, event);
    // The title is kept when it is an absolute URL and is otherwise appended to the event's base
    // URL.
    model.put("appLogoURL", EmailTemplates.resolveUrl(event.getBaseUrl(), applicationInfo.getTitle()));
    return model;
  }
  
  @Override
  public Set<Recipient> getRecipients(TrialSubscriptionExpiredEvent event) {
    return SubscriptionUtils.getRecipients(event);
  }
}
