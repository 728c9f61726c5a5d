/*
 * Builds the template values and the single recipient for an organizations-recovery email from the
 * app configuration and the event. Each method returns a new HashMap that starts with
 * applicationName. templateParams adds the organization ids as one plain line, and extendedParams
 * adds them as an HTML list along with a logo URL. recipients returns only the event's user email.
 */
package com.valtevik.webhelp.feedback.email.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.valtevik.webhelp.feedback.events.UserRecoverOrganizationsEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link UserRecoverOrganizationsEvent}. It includes parameters for the
 * templates and the recipients.
 *
 */
public class OrganizationParams implements TemplateParams<UserRecoverOrganizationsEvent> {
  
  private AppConfig appConfig;

  /**
   * Constructor.
   * 
   * @param appConfig Used to get app details (name, base URL)
   */
  public OrganizationParams(AppConfig appConfig) {
    this.appConfig = appConfig;
  }
  
  @Override
  public Map<String, Object> basicParams(UserRecoverOrganizationsEvent e) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, UserRecoverOrganizationsEvent e) throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    params.put("applicationName", appConfig.getApplicationName());
    // Ids are joined with ", ", so ids a and b give "a, b", and an empty id list gives an empty
    // string.
    params.put("organizationsIds", e.getOrganizationIds().stream().collect(Collectors.joining(", ")));
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, UserRecoverOrganizationsEvent e) throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    params.put("applicationName", appConfig.getApplicationName());
    // Each id is wrapped in li and the items sit inside one ul, so a and b give <ul><li>a</li>
    // <li>b</li></ul>; an empty list still gives <ul></ul>.
    params.put("organizationsIds", e.getOrganizationIds().stream().map(id -> "<li>" + id + "</li>").collect(Collectors.joining(" ", "<ul>", "</ul>")));
    params.put("appLogoURL", TemplateUtils.resolveUrl(e.getBaseUrl(), appConfig.getLogoUrl()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(UserRecoverOrganizationsEvent e) {
    // The recipient is built from the event's email alone with id 0, because no user lookup
    // happens here.
    Recipient recipient = new Recipient(0, e.getUserEmail());
    // The set is sized for exactly the one recipient added below.
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    
    return recipients;
  }

}
