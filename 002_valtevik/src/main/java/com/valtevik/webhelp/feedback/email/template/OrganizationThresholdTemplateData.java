/*
 * Builds the notice listing organizations whose page views passed the threshold, taking the
 * application name and logo from AppConfig and the counts from the event's map. The same map is
 * rendered twice, as plain-text lines for one template and as HTML table rows for the other. The
 * notice goes to the single recipient the event carries.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.OrganizationPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * E-mail template context for emails informing about threshold exceeded of one or several organizations.
 * 
 */
public class OrganizationThresholdTemplateData  implements TemplateParams<OrganizationPageViewsExceededEvent> {

  /**
   * Application settings. 
   */
  private AppConfig applicationInfo;
  
  public OrganizationThresholdTemplateData(AppConfig applicationInfo) {
    super();
    this.applicationInfo = applicationInfo;
  }

  @Override
  public Map<String, Object> basicParams(OrganizationPageViewsExceededEvent event) {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer userId, OrganizationPageViewsExceededEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    Map<String, Integer> pageViewCounts = event.getPageViewCounts();
    StringBuilder sb = new StringBuilder();
    // Each entry becomes one line of key, four spaces and count; for example, the entry ("org-a",
    // 1200) gives "org-a    1200\n". Lines follow the map's iteration order, and an empty map
    // yields an empty string.
    for (Entry<String, Integer> entry : pageViewCounts.entrySet()) {
      sb.append(entry.getKey());
      sb.append("    ");
      sb.append(entry.getValue());
      sb.append('\n');
    }
    
    params.put(TemplateParameters.ORGANIZATIONS_EXCEEDED_THRESHOLD_LIST, sb.toString());
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, OrganizationPageViewsExceededEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    
    // resolveUrl keeps the logo URL if java.net.URL accepts it as absolute; otherwise it prefixes
    // the URL with the event's organization ID value.
    params.put(TemplateParameters.APP_LOGO_URL,  TemplateUtils.resolveUrl(event.getOrganizationId(), applicationInfo.getLogoUrl()));
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    
    Map<String, Integer> pageViewCounts = event.getPageViewCounts();
    StringBuilder sb = new StringBuilder();
    // Each entry becomes one <tr> row with two 12px cells, key then count, with nothing between
    // rows.
    for (Entry<String, Integer> entry : pageViewCounts.entrySet()) {
      sb.append("<tr>");
      sb.append("<td style=\"font-size: 12px;\">");
      sb.append(entry.getKey());
      sb.append("</td>");
      sb.append("<td style=\"font-size: 12px;\">");
      sb.append(entry.getValue());
      sb.append("</td>");
      sb.append("</tr>");
    }
    params.put(TemplateParameters.ORGANIZATIONS_EXCEEDED_THRESHOLD_TABLE, sb.toString());
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(OrganizationPageViewsExceededEvent event) {
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(event.getDetails());
    return recipients;
  }

  

}
