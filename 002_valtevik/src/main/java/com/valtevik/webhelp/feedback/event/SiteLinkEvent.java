package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * A site event that also carries a page URL, title and ID. Only the URI passed up is reduced to
 * scheme, host and port.
 */
public class SiteLinkEvent extends SiteEvent {
  
  /**
   * <p><code>pageId</code> field.</p>
   */
  private String pageId;

  /**
   * <p><code>pageTitle</code> field.</p>
   */
  private String pageTitle;

  /**
   * <p><code>pageUrl</code> field.</p>
   */
  private String pageUrl;

  /**
   * @param kind      The event type.
   * @param uri       The docs host URI.
   * @param site      The site.
   * @param pageUrl   The page URL.
   * @param pageTitle The page title.
   * @param pageId    The page ID.
   */
  public SiteLinkEvent(EventKind kind, String uri, Site site, String pageUrl,
      String pageTitle, String pageId) {
    super(kind, uri, site);
    this.pageUrl = pageUrl;
    this.pageTitle = pageTitle;
    this.pageId = pageId;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public String getPageId() {
    return pageId;
  }
}
