/*
 * Event carrying a Site entity. SiteCommentEvent, SiteDetailsEvent and SiteUsersEvent extend it to
 * add their own data.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventType2;

public class SiteEvent extends BaseEvent {

  private Site site;
  
  public SiteEvent(EventType2 eventType, String url, Site site) {
    super(eventType, url);
    this.site = site;
  }

  public Site getSite() {
    return site;
  }

}
