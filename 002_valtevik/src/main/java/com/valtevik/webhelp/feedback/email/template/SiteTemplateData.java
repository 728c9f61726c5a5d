/*
 * Supplies template parameters for site events carried as a ResourceEvent: the event's value
 * becomes the site name, its key the author name, and its extra the site URL. The plain and
 * extended sets hold the same values, except that the extended one adds the logo URL, prefixed
 * with the event's label when the configured logo is not absolute. The mail goes to the event's
 * single recipient.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.ResourceEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parameters for site-related email templates.
 * 
 */
public class SiteTemplateData implements TemplateParams<ResourceEvent> {
  
  /**
   * Application settings. 
   */
  private AppConfig applicationInfo;

  public SiteTemplateData(AppConfig applicationInfo) {
    super();
    this.applicationInfo = applicationInfo;
  }

  @Override
  public Map<String, Object> basicParams(ResourceEvent event) {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.SITE_NAME, event.getValue());
    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer targetUser, ResourceEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.SITE_NAME, event.getValue());
    params.put(TemplateParameters.AUTHOR_NAME, event.getKey());
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    
    // SITE_URL is added only when the extra value is non-null, so in that case templates see no
    // siteURL key at all.
    if (event.getExtra() != null) {
      params.put(TemplateParameters.SITE_URL, event.getExtra());
    }
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer targetUser, ResourceEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.SITE_NAME, event.getValue());
    params.put(TemplateParameters.AUTHOR_NAME, event.getKey());
    // Set the full app logo URL.
    params.put(TemplateParameters.APP_LOGO_URL,  TemplateUtils.resolveUrl(event.getLabel(), applicationInfo.getLogoUrl()));
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    if (event.getExtra() != null) {
      params.put(TemplateParameters.SITE_URL, event.getExtra());
    }
    return params;
  }

  @Override
  public Set<Recipient> recipients(ResourceEvent event) {
    // A one-element set holding exactly the recipient the event provides; no lookup or filtering
    // happens here.
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(event.getRecipient());
    return recipients;
  }

  
}
