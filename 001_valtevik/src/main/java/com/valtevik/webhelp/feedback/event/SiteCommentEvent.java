/*
 * Site event that adds a comment as plain text, not as a Comment entity as CommentEvent does.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventType2;

public class SiteCommentEvent extends SiteEvent {

  private String comment;

  public SiteCommentEvent(EventType2 eventType, String url, Site site, String comment) {
    super(eventType, url, site);
    this.comment = comment;
  }

  public String getComment() {
    return comment;
  }

}
