/*
 * Site event that adds a second URL, a title and a description.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventType2;

public class SiteDetailsEvent extends SiteEvent {

  /**
   * Kept separate from the inherited url, which BaseEvent trims to its origin; this one is stored
   * exactly as passed.
   */
  private String url2;
  
  private String title;
  
  private String description;
  
  public SiteDetailsEvent(EventType2 eventType, String url, Site site, String url2, String title, String description) {
    super(eventType, url, site);
    this.url2 = url2;
    this.title = title;
    this.description = description;
  }

  public String getUrl2() {
    return url2;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

}
