/*
 * Builds the parameter maps and the single recipient for organization invitation emails from an
 * OrganizationUserInvitationEvent. basicParams, templateParams and extendedParams each start a
 * fresh HashMap, so a key added to one does not appear in the others. extendedParams repeats every
 * templateParams key and adds appLogoURL. The accept-invitation link is built by
 * acceptInvitationUrl from the event's getInvitationToken() value, and recipients() wraps the
 * event's email in a Recipient with user id 0.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.OrganizationUserInvitationEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Generates the email template for invitation to join events.
 */
public class InvitationTemplate implements TemplateParams<OrganizationUserInvitationEvent> {
  
  /**
   * Configuration parameters.
   */
  private AppConfig config;
  
  /**
   * Creates a new template object.
   * 
   * @param config references to AppConfig object.
   */
  public InvitationTemplate(AppConfig config) {
    this.config = config;
  }

  @Override
  public Map<String, Object> basicParams(OrganizationUserInvitationEvent notificationEvent) {
    Map<String, Object> params = new HashMap<>();

    params.put("applicationName", config.getApplicationName());
    // The value under organizationId comes from the event's getRole(), the same source the other
    // two parameter methods use for this key.
    params.put("organizationId", notificationEvent.getRole());

    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer userId, OrganizationUserInvitationEvent notificationEvent) throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();

    params.put("applicationName", config.getApplicationName());
    params.put("organizationId", notificationEvent.getRole());
    // The link prefix is derived from getInvitationToken(). The value under token comes from
    // getInvitationMessage() and is stored as a separate key.
    params.put("baseUrl", acceptInvitationUrl(notificationEvent.getInvitationToken()));
    params.put("token", notificationEvent.getInvitationMessage());
    params.put("userName", notificationEvent.getInviterName());
    params.put("organizationRole", notificationEvent.getOrganizationName());
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, OrganizationUserInvitationEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    params.put("applicationName", config.getApplicationName());
    params.put("organizationId", notificationEvent.getRole());
    params.put("baseUrl", acceptInvitationUrl(notificationEvent.getInvitationToken()));
    params.put("token", notificationEvent.getInvitationMessage());
    params.put("userName", notificationEvent.getInviterName());
    params.put("organizationRole", notificationEvent.getOrganizationName());
    // getInvitationToken() is also the base passed to TemplateUtils.resolveUrl for the logo, the
    // same value the invitation link is built from.
    params.put("appLogoURL",TemplateUtils.resolveUrl(notificationEvent.getInvitationToken(), config.getLogoUrl()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(OrganizationUserInvitationEvent notificationEvent) {
    // The recipient is built with user id 0 and the event's email address, and the set always
    // holds exactly this one entry.
    Recipient recipient = new Recipient(0, notificationEvent.getEmail());

    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    return recipients;
  }
  
  /**
   * Prepare URL of the link used in new invitation page.
   * 
   * @param invitationToken application base URL.
   * @return URL of the link used in new invitation page.
   */
  private static String acceptInvitationUrl(String invitationToken) {
    // Appends the accept-invitation path and an empty token= query parameter to the given value.
    // For example, "base" becomes "base/organizations/accept-invitation?token=". No token value is
    // appended here.
    return invitationToken
        + "/organizations/accept-invitation?token=";
  }
  
}
