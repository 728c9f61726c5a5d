/*
 * Builds the models for the notification about organizations whose page views exceeded a
 * threshold, with the one recipient taken from the event. The event's map from organization key to
 * count is rendered into a single pre-formatted string. The plain model gets text lines and the
 * logo model gets HTML table rows, so the templates can insert the string as it is. Rows follow
 * the map's iteration order.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.OrganizationPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * Views threshold template provider.
 */
public class ThresholdTemplateProvider implements NotificationProvider<OrganizationPageViewsExceededEvent> {
  
  /**
   * Application information.
   */
  private SiteInfo applicationInfo;
  /**
   * Constructor.
   * 
   * @param applicationInfo2 Application related information.
   */
  public ThresholdTemplateProvider(SiteInfo applicationInfo2) {
    applicationInfo = applicationInfo2;
  }
  
  @Override
  public Map<String, Object> buildSummaryModel(OrganizationPageViewsExceededEvent event) {
    Map<String, Object> model = new HashMap<>();
    model.put("applicationName", applicationInfo.getId());
    return model;
  }

  @Override
  public Map<String, Object> buildModel(Integer organizationUnitId, OrganizationPageViewsExceededEvent event) throws TokenEncodingException {
    Map<String, Object> model = new HashMap<>();
    Map<String, Integer> exceededOrganizations = event.getExceededOrganizations();
    StringBuilder sb = new StringBuilder();
    // One line per organization: the key, four spaces, the count and a newline. For example, an
    // entry of "acme" to 1200 yields "acme    1200" followed by a newline. An empty map yields an
    // empty string.
    for(Map.Entry<String, Integer> organization : exceededOrganizations.entrySet()) {
      sb.append(organization.getKey());
      sb.append("    ");
      sb.append(organization.getValue());
      sb.append('\n');
    }
    model.put("organizationsExceededThresholdList", sb.toString());
    return model;
  }

  @Override
  public Map<String, Object> buildModelWithLogo(Integer organizationUnitId, OrganizationPageViewsExceededEvent event) throws TokenEncodingException {
    Map<String, Object> model = new HashMap<>();
    // The title is kept if it parses as an absolute URL and is otherwise appended to the event's
    // base URL.
    model.put("appLogoURL", EmailTemplates.resolveUrl(event.getBaseUrl(), applicationInfo.getTitle()));
    model.put("applicationName", applicationInfo.getId());
    Map<String, Integer> exceededOrganizations = event.getExceededOrganizations();
    StringBuilder sb = new StringBuilder();
    // Each entry becomes one table row with two cells styled at font size 12px. For example,
    // "acme" to 1200 gives a row whose cells hold acme and 1200. Only the rows are produced here;
    // the enclosing table element is not.
    for(Map.Entry<String, Integer> organization : exceededOrganizations.entrySet()) {
      sb.append("<tr>");
      sb.append("<td style=\"font-size: 12px;\">");
      sb.append(organization.getKey());
      sb.append("</td>");
      sb.append("<td style=\"font-size: 12px;\">");
      sb.append(organization.getValue());
      sb.append("</td>");
      sb.append("</tr>");
    }
    model.put("organizationsExceededThresholdTable", sb.toString());
    return model;
  }

  @Override
  public Set<Recipient> getRecipients(OrganizationPageViewsExceededEvent event) {
    // Capacity 1 because the set holds only the recipient named by the event.
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(event.getRecipient());
    return recipients;
  }
}
