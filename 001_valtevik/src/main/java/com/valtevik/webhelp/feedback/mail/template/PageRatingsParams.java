/*
 * Builds email template params for a page ratings event. The base params hold only the application
 * and site names. The short and full versions start from CommonTemplateModelBuilder params for the
 * application URL, site id, event type and recipient id, then add names and a ratings table: plain
 * text lines in the short version, HTML table rows with escaped values and links in the full one.
 * The full version also carries the logo URL, the rating question with its two options, the
 * optional site URL and a link to the site's ratings statistics. Recipients are taken from the
 * event as they are.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.PageRating2;
import com.valtevik.webhelp.feedback.events.PageRatingsEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;

/**
 * Base params for templates related to a {@link PageRatingsEvent} message.
 */
public class PageRatingsParams implements NotificationProvider<PageRatingsEvent> {
  /**
   * Ratings URL format. See {@link #buildRatingsUrl(String, Integer, String)}.
   */
  private static final String RATINGS_URL_FORMAT = "{0}/organizations/{1}/sites/{2}/ratings";

  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(PageRatingsParams.class);

  /**
   * Application configuration.
   */
  private SiteInfo appConfig;

  /**
   * Common builder for token parts of a URL pointing to the moderation interface.  
   */
  private CommonTemplateModelBuilder messageBuilder;
  
  /**
   * Constructor.
   * 
   * @param appConfig Application configuration.
   * @param messageBuilder Common builder for token parts of a URL pointing to the moderation interface.
   */
  public PageRatingsParams(SiteInfo appConfig, 
      CommonTemplateModelBuilder messageBuilder) {
    this.appConfig = appConfig;
    this.messageBuilder = messageBuilder;
  }

  @Override
  public Map<String, Object> createBaseParams(PageRatingsEvent nc) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    
    params.put("siteName", nc.getSiteDetails().getSiteName());
    return params;
  }

  @Override
  public Map<String, Object> createParams(Integer creatorId,
      PageRatingsEvent nc) throws TokenEncodingException {
    String appURL = nc.getApplicationUrl();
    Integer siteId = nc.getSiteDetails().getSiteId();
    Map<String, Object> params = messageBuilder.createParams(appURL, siteId,
        nc.getEventType(), creatorId);
    params.put("applicationName", appConfig.getApplicationName());

    params.put("siteName", nc.getSiteDetails().getSiteName());
    params.put("organizationId", nc.getSiteDetails().getOrganizationId());

    // Each page becomes one newline-led line of five fields joined by " - ". For example, title
    // Intro, version 2.0, 5 positive, 1 negative and 6 ratings give a line Intro - 2.0 - 5 - 1 -
    // 6, and no pages leave the table empty.
    StringBuilder pageRatings = new StringBuilder();
    for (PageRating2 page : nc.getPageRatings()) {
      pageRatings.append("\n");
      pageRatings.append(page.getTitle()).append(" - ");
      pageRatings.append(page.getVersionName()).append(" - ");
      pageRatings.append(page.getPositiveCount()).append(" - ");
      pageRatings.append(page.getNegativeCount()).append(" - ");
      pageRatings.append(page.getRatingsCount());
    }
    params.put("pageRatingsTable", pageRatings.toString());

    return params;
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId,
      PageRatingsEvent nc) throws TokenEncodingException {
    String appURL = nc.getApplicationUrl();
    Integer siteId = nc.getSiteDetails().getSiteId();
    Map<String, Object> params = messageBuilder.createParams(appURL, siteId, nc.getEventType(), creatorId);
    
    String logoURL = EmailTemplates.resolveUrl(nc.getApplicationUrl(), appConfig.getLogoPath());
    params.put("appLogoURL", logoURL);
    params.put("applicationName", appConfig.getApplicationName());
    
    params.put("siteName", nc.getSiteDetails().getSiteName());
    params.put("organizationId", nc.getSiteDetails().getOrganizationId());
    // When the site has no URL the siteURL key is left out rather than set to null.
    if (nc.getSiteDetails().getSiteUrl() != null) {
      params.put("siteURL", nc.getSiteDetails().getSiteUrl());
    }

    params.put("pageRatingsQuestion", nc.getPageRatingsSettings().getQuestion());
    params.put("pageRatingsPositiveOption", nc.getPageRatingsSettings().getPositiveOption());
    params.put("pageRatingsNegativeOption", nc.getPageRatingsSettings().getNegativeOption());

    StringBuilder pageRatings = new StringBuilder();
    for (PageRating2 page : nc.getPageRatings()) {
      pageRatings.append("<tr>");
      String pageUrl = null;
      
      // Per-page statistics link: for example, application URL A, organization o1, site 7, version
      // 3 and page 42 give A/organizations/o1/sites/7/versions/3/pages/42.
      String ratingsStatsPageUrl = appURL + "/organizations/" + nc.getSiteDetails().getOrganizationId()
          + "/sites/" + nc.getSiteDetails().getSiteId() + "/versions/" + page.getVersionId() + "/pages/"
          + page.getPageId();
      try {
        String baseUrl = page.getBaseUrl();
        // URL resolution replaces the last path segment of the base, so the slash is needed. Base
        // .../docs with path topic.html would resolve to .../topic.html, while .../docs/ resolves
        // to .../docs/topic.html.
        if (! baseUrl.endsWith("/")) {
          baseUrl += "/";
        }
        
        pageUrl = new URL(new URL(baseUrl), page.getPagePath()).toExternalForm();
      } catch (MalformedURLException e) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Could not create link for page with title " + page.getTitle(), e);
        }
      }
      
      pageRatings.append("<td style=\"font-size: 12px; padding-right: 3em;\">");
      if (pageUrl != null) {
        // Both the URL and the title go through escapeHtml, since one sits inside a double-quoted
        // href and the other is element text.
        pageRatings.append("<a href=\"").append(escapeHtml(pageUrl)).append("\">");
      }
      pageRatings.append(escapeHtml(page.getTitle()));
      if (pageUrl != null) {
        pageRatings.append("</a>");
      }
      pageRatings.append("</td>");
      pageRatings.append("<td style=\"font-size: 12px; padding-right: 3em;\">").append(escapeHtml(page.getVersionName())).append("</td>");
      pageRatings.append("<td style=\"font-size: 12px; padding-right: 3em;\">").append(page.getPositiveCount()).append("</td>");
      pageRatings.append("<td style=\"font-size: 12px; padding-right: 3em;\">").append(page.getNegativeCount()).append("</td>");
      pageRatings.append("<td style=\"font-size: 12px; padding-right: 3em;\">");
      
      Long ratings = page.getRatingsCount();
      // The statistics link is added only when the page has at least one rating; a count of 0 is
      // written as plain text.
      if (ratings > 0) {
        pageRatings.append("<a href=\"").append(escapeHtml(ratingsStatsPageUrl)).append("\">").append(ratings).append("</a>");
      } else {
        pageRatings.append(ratings);
      }
      pageRatings.append("</td>");
      
      pageRatings.append("</tr>");
    }
    params.put("pageRatingsTable", pageRatings.toString());
    // Built with MessageFormat from the application URL, organization id and site id. For example,
    // A, o1 and site 1234 give A/organizations/o1/sites/1234/ratings.
    params.put("pageRatingsStatisticsUrl",
        buildRatingsUrl(appURL, siteId, nc.getSiteDetails().getOrganizationId()));

    return params;
  }

  @Override
  public Set<Recipient> getRecipients(final PageRatingsEvent nc) {
    // The event carries its own recipient set, so no repository lookup or exclusion happens here.
    return nc.getRecipients();
  }

  /**
   * @param appURL URL of the application.
   * @param siteId Site Id.
   * @param orgId Organization Id.
   * @return The URL of the ratings page.
   */
  private static String buildRatingsUrl(String appURL, Integer siteId,
      String orgId) {
    // The site id is passed as text so that it is not formatted with digit grouping.
    return MessageFormat.format(RATINGS_URL_FORMAT, appURL, orgId, String.valueOf(siteId));
  }

  /**
   * Encodes a value for use as HTML text or as an attribute value.
   * 
   * @param value The value.
   * @return The encoded text.
   */
  private static String escapeHtml(Object value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    // Each of the five markup characters becomes an entity and every other character is copied, so
    // Q&A <v2> becomes Q&amp;A &lt;v2&gt;. A null value becomes the text null through
    // String.valueOf.
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
