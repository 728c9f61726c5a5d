/*
 * Builds template models for site notifications from the SiteEvent plus the application id, and
 * the summary carries only the site name. The plain and logo models differ only by the logo URL.
 * The single recipient is the one the event names.
 */
package com.valtevik.webhelp.feedback.mail.template;

import com.valtevik.webhelp.feedback.events.SiteEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Site template provider.
 */
public class SiteTemplateProvider implements NotificationProvider<SiteEvent> {
  
  /**
   * Application  information.
   */
  private SiteInfo applicationInfo;
  /**
   * Constructor.
   * 
   * @param applicationInfo Application related information.
   */
  public SiteTemplateProvider(SiteInfo applicationInfo) {
    this.applicationInfo = applicationInfo;
  }

  @Override
  public Map<String, Object> buildSummaryModel(SiteEvent event) {
    Map<String, Object> model = new HashMap<>();
    model.put("siteName", event.getSiteName());
    return model;
  }

  @Override
  public Map<String, Object> buildModel(Integer organizationUnitId, SiteEvent event) throws TokenEncodingException {
    Map<String, Object> model = new HashMap<>();
    model.put("siteName", event.getSiteName());
    model.put("authorName", event.getAuthorName());
    model.put("applicationName", applicationInfo.getId());
    // When the event has no site URL, the "siteURL" key is left out of the model instead of being
    // mapped to null.
    if(event.getSiteUrl() != null) {
      model.put("siteURL", event.getSiteUrl());
    }
    return model;
  }

  @Override
  public Map<String, Object> buildModelWithLogo(Integer organizationUnitId, SiteEvent event) throws TokenEncodingException {
    Map<String, Object> model = new HashMap<>();
    model.put("siteName", event.getSiteName());
    model.put("authorName", event.getAuthorName());
    // The title is kept if it parses as an absolute URL and is otherwise appended to the event's
    // base URL.
    model.put("appLogoURL", EmailTemplates.resolveUrl(event.getBaseUrl(), applicationInfo.getTitle()));
    model.put("applicationName", applicationInfo.getId());
    if(event.getSiteUrl() != null) {
      model.put("siteURL", event.getSiteUrl());
    }
    return model;
  }

  @Override
  public Set<Recipient> getRecipients(SiteEvent event) {
    // Capacity 1 because the set holds only the event's own recipient.
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(event.getRecipient());
    return recipients;
  }
}
