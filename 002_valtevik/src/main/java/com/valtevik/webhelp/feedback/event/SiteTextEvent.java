package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * Attaches free text to a site event.
 */
public class SiteTextEvent extends SiteEvent {

  /**
   * <p><code>text</code> field.</p>
   */
  private String text;

  /**
   * @param kind      The event type.
   * @param uri       The URI of the docs page.
   * @param site      The site.
   * @param text      The text.
   */
  public SiteTextEvent(EventKind kind, String uri, Site site, String text) {
    super(kind, uri, site);
    this.text = text;
  }

  /**
   * @return the text.
   */
  public String getText() {
    return text;
  }
}
