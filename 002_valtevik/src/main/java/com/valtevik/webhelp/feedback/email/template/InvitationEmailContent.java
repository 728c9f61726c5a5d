/*
 * Builds email parameters for an organization user role change from AppConfig settings and values
 * carried by the event. Each of the three builders returns a new HashMap, so a caller may change
 * one map without affecting the others. templateParams and extendedParams set the same keys, and
 * the extended map also adds appLogoURL, resolved from the event's last-name value and the
 * configured logo path. The login link is that same last-name value with "/login" appended. The
 * recipient set holds one Recipient with id 0 and the event's first-name value, so no repository
 * lookup is made.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.OrganizationUserRoleChangedEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Invitation emails parameters.
 * 
 *
 */
public class InvitationEmailContent implements TemplateParams<OrganizationUserRoleChangedEvent> {
  /**
   * Application properties.
   */
  private AppConfig config;
  
  /**
   * Constructor.
   * 
   * @param config App properties.
   */
  public InvitationEmailContent(AppConfig config) {
    this.config = config;
  }
  
  @Override
  public Map<String, Object> basicParams(OrganizationUserRoleChangedEvent event) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", this.config.getApplicationName());
    params.put("organizationId", event.getUserId());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, OrganizationUserRoleChangedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", this.config.getApplicationName());
    params.put("organizationId", event.getUserId());
    // The base URL is built by loginBaseUrl from the event's last-name value.
    params.put("baseUrl", loginBaseUrl(event.getLastName()));
    params.put("organizationRole", event.getNewRole());
    params.put("userName", event.getOldRole());
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer recipientId, OrganizationUserRoleChangedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", this.config.getApplicationName());
    params.put("organizationId", event.getUserId());
    params.put("userName", event.getOldRole());
    params.put("baseUrl", loginBaseUrl(event.getLastName()));
    params.put("organizationRole", event.getNewRole());
    params.put("appLogoURL", TemplateUtils.resolveUrl(event.getLastName(), this.config.getLogoPath()));
    return params;
  }

  @Override
  public Set<Recipient> recipients(OrganizationUserRoleChangedEvent event) {
    // The id is fixed at 0, and the user id passed back to templateParams is not read by these
    // builders in any case.
    Recipient recipient = new Recipient(0, event.getFirstName());
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    return recipients;
  }
  
  /**
   * Builds the login page url.
   * 
   * @param baseUrl Application base url.
   * @return The login url.
   */
  private static String loginBaseUrl(String baseUrl) {
    // Plain concatenation: a base of "B" gives "B/login", and a null base gives "null/login"
    // rather than an exception.
    return baseUrl + "/login";
  }
}
