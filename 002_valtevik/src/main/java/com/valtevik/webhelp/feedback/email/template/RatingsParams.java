package com.valtevik.webhelp.feedback.email.template;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.webhelp.feedback.events.PageRatingsEvent;
import com.valtevik.webhelp.feedback.events.PageRatingsInfo;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for {@link PageRatingsEvent} emails.
 * 
 * To adapt the parameters to this template we use both common and type-specific
 * parameters. Common parameters are resolved by {@link UnsubscribeLinkBuilder}.
 * 
 */
public class RatingsParams implements TemplateParams<PageRatingsEvent> {
  /**
   * MessageFormat slots: {0} is the base URL, {1} the organization, {2} the site. A single quote
   * added to this pattern would start a quoted section.
   */
  private static final String RATINGS_URL_FORMAT = "{0}/organizations/{1}/sites/{2}/ratings";
  private static final Logger LOG = LoggerFactory.getLogger(RatingsParams.class);
  
  private AppConfig appConfig;
  private UnsubscribeLinkBuilder baseParams;
  
  /**
   * Constructor.
   * 
   * @param appConfig Used to obtain the base URL and application name.  
   * @param baseParams Used to resolve the reusable unsubscribe-related parameters.
   */
  public RatingsParams(AppConfig appConfig, UnsubscribeLinkBuilder baseParams) {
    this.appConfig = appConfig;
    this.baseParams = baseParams;
  }

  @Override
  public Map<String, Object> basicParams(PageRatingsEvent e) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    params.put("siteName", e.getDetails().getSiteName());
    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer userId, PageRatingsEvent e) throws TokenGenerationException {
    String baseUrl = e.getTitle();
    Integer orgId = e.getDetails().getSiteId();
    
    // The unsubscribe parameters form the base map, so they must come back mutable. The entries
    // added after it overwrite any shared key.
    Map<String, Object> params = baseParams.unsubscribeParams(baseUrl, orgId, e.getType(), userId);
    
    params.put("applicationName", appConfig.getApplicationName());
    params.put("siteName", e.getDetails().getSiteName());
    params.put("organizationId", e.getDetails().getOrganizationId());
    
    // Plain-text summary: each page starts on a new line, with title, version, positive, negative
    // and views separated by " - ". For example: "\nIntro - 2.0 - 5 - 1 - 40". No ratings gives
    // "".
    StringBuilder ratingsSummary = new StringBuilder();
    for (PageRatingsInfo ri : e.getRatings()) {
      ratingsSummary.append("\n");
      ratingsSummary.append(ri.getPageTitle()).append(" - ");
      ratingsSummary.append(ri.getVersion()).append(" - ");
      ratingsSummary.append(ri.getPositiveRating()).append(" - ");
      ratingsSummary.append(ri.getNegativeRating()).append(" - ");
      ratingsSummary.append(ri.getViewCount());
    }
    
    params.put("pageRatingsTable", ratingsSummary.toString());
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, PageRatingsEvent e) throws TokenGenerationException {
    String baseUrl = e.getTitle();
    Integer siteId = e.getDetails().getSiteId();
    
    Map<String, Object> params = baseParams.unsubscribeParams(baseUrl, siteId, e.getType(), userId);
    params.put("appLogoURL", TemplateUtils.resolveUrl(e.getTitle(), appConfig.getLogoUrl()));
    params.put("applicationName", appConfig.getApplicationName());
    params.put("siteName", e.getDetails().getSiteName());
    params.put("organizationId", e.getDetails().getOrganizationId());
    
    // siteURL is only present when the site has a URL, so the template must tolerate a missing
    // key.
    if (e.getDetails().getSiteUrl() != null) {
      params.put("siteURL", e.getDetails().getSiteUrl());
    }

    params.put("pageRatingsQuestion", e.getRatingOptions().getQuestion());
    params.put("pageRatingsPositiveOption", e.getRatingOptions().getPositiveLabel());
    params.put("pageRatingsNegativeOption", e.getRatingOptions().getNegativeLabel());

    StringBuilder ratingsSummary = new StringBuilder();
    for (PageRatingsInfo ri : e.getRatings()) {
      ratingsSummary.append("<tr>");
      
      String url = null;
      // The statistics link is built for every page but used only when the view count is above
      // zero. The site page id comes in the info's last slot, read by getLastUpdated.
      String statisticsUrl = baseUrl + "/organizations/" + e.getDetails().getOrganizationId() + "/sites/" + e.getDetails().getSiteId()
          + "/versions/" + ri.getPageId() + "/pages/" + ri.getLastUpdated();

      try {
        // Resolve the page's relative path against its base URL.
        String baseSlash = ri.getPageUrlBase();
        if (!baseSlash.endsWith("/")) {
          baseSlash += "/";
        }
        URL base = new URL(baseSlash);
        URL resolved = new URL(base, ri.getRelPath());
        url = resolved.toExternalForm();
      } catch (MalformedURLException e1) {
        // On a malformed URL, url stays null and the row still renders, with the title as plain
        // text. The guard skips building the message when debug logging is off.
        if (LOG.isDebugEnabled()) {
          LOG.debug("Could not create link for page with title " + ri.getPageTitle(), e1);
        }
      }
      
      // All five cells of a row share this inline style.
      String style = "font-size: 12px; padding-right: 3em;";
      ratingsSummary.append("<td style=\"").append(style);
      ratingsSummary.append("\">");
      if (url != null) {
        // The URL is escaped because it sits inside a double-quoted attribute.
        ratingsSummary.append("<a href=\"").append(escapeHtml(url)).append("\">");
      }
      ratingsSummary.append(escapeHtml(ri.getPageTitle()));
      if (url != null) {
        ratingsSummary.append("</a>");
      }
      ratingsSummary.append("</td>");
      
      ratingsSummary.append("<td style=\"").append(style);
      ratingsSummary.append("\">");
      ratingsSummary.append(escapeHtml(ri.getVersion()));
      ratingsSummary.append("</td>");
      
      ratingsSummary.append("<td style=\"").append(style);
      ratingsSummary.append("\">");
      ratingsSummary.append(ri.getPositiveRating());
      ratingsSummary.append("</td>");
      
      ratingsSummary.append("<td style=\"").append(style);
      ratingsSummary.append("\">");
      ratingsSummary.append(ri.getNegativeRating());
      ratingsSummary.append("</td>");
      
      ratingsSummary.append("<td style=\"").append(style);
      ratingsSummary.append("\">");
      long viewCount = ri.getViewCount();
      // A page with zero views shows a bare 0 with no link.
      if (viewCount > 0) {
        ratingsSummary.append("<a href=\"").append(escapeHtml(statisticsUrl)).append("\">");
        ratingsSummary.append(viewCount);
        ratingsSummary.append("</a>");
      } else {
        ratingsSummary.append(viewCount);
      }
      ratingsSummary.append("</td>");
      
      ratingsSummary.append("</tr>");
    }
    
    params.put("pageRatingsTable", ratingsSummary.toString());
    // This is the site-wide ratings link, separate from the per-page statistics links in the
    // table.
    params.put("pageRatingsStatisticsUrl", ratingsUrl(baseUrl, siteId, e.getDetails().getOrganizationId()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(PageRatingsEvent e) {
    // Recipients are carried by the event itself; nothing is looked up.
    return e.getIds();
  }
  
  /**
   * Get the URL of the site's ratings.
   * 
   * @param baseUrl Base URL of the app.
   * @param siteId Id of the event's site.
   * @param organizationId Organization of the event's site.
   * 
   * @return The URL of the site's ratings.
   */
  private static String ratingsUrl(String baseUrl, Integer siteId, String organizationId) {
    Object[] params = { baseUrl, organizationId, String.valueOf(siteId) };
    MessageFormat mf = new MessageFormat(RATINGS_URL_FORMAT);
    return mf.format(params);
  }
  
  /**
   * Encodes a value for use as HTML text or attribute content.
   * 
   * @param value The value.
   * 
   * @return The encoded text.
   */
  private static String escapeHtml(Object value) {
    // String.valueOf turns null into the text "null" instead of throwing.
    String text = String.valueOf(value);
    // The capacity starts at the input length; the builder grows when characters expand to
    // entities.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // These five replacements make the result usable both as element text and inside single- or
      // double-quoted attributes. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
