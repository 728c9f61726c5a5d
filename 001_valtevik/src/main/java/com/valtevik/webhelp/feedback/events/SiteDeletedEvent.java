/*
 * Site-level event for a deleted site. It passes the project and author details to
 * SiteFeedbackEvent and keeps a set of Recipient tags, which getTags returns as the same reference
 * the constructor received.
 */
package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.storage.Recipient;

import java.util.Set;

public class SiteDeletedEvent extends SiteFeedbackEvent {
  private Set<Recipient> tags;

  public SiteDeletedEvent(Object source, String projectName, String projectUrl, String projectOwner, Integer siteId,
      String versionName, String authorName, String authorEmail, String commentText, Set<Recipient> tags) {

    super(source, projectName, projectUrl, projectOwner, siteId, versionName, authorName, authorEmail, commentText);

    this.tags = tags;
  }
  
  @Override
  public EventType getType() {
    return EventType.SITE_DELETED;
  }
  
  public Set<Recipient> getTags() {
    return tags;
  }

}
