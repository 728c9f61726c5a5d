package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * Base for events tied to a single site. The site is stored as given, with no null check.
 */
public class SiteEvent extends FeedbackEvent {

  /**
   * <p><code>site</code> field.</p>
   */
  private Site site;

  /**
   * @param kind The event type.
   * @param uri  The URI of the docs page.
   * @param site The site.
   */
  public SiteEvent(EventKind kind, String uri, Site site) {
    super(kind, uri);
    this.site = site;
  }

  /**
   * @return the site.
   */
  public Site getSite() {
    return site;
  }

}
