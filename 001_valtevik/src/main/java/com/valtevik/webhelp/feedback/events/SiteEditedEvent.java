/*
 * Site-level event for an edited site, with getType returning SITE_EDITED. The project fields go
 * to SiteFeedbackEvent, while this class keeps its own site name, URL and owner.
 */
package com.valtevik.webhelp.feedback.events;

/**
 * The site edited event.
 */
public class SiteEditedEvent extends SiteFeedbackEvent {

  /**
   * These are separate from the projectName, projectUrl and projectOwner given to the superclass,
   * and the caller may pass different values for each.
   */
  private String siteName;
  private String siteUrl;
  private String siteOwner;

  public SiteEditedEvent(Object source, String projectName, String projectUrl, String projectOwner, Integer siteId,
      String versionName, String authorName, String authorEmail, String commentText, String siteName, String siteUrl, String siteOwner) {

    super(source, projectName, projectUrl, projectOwner, siteId, versionName, authorName, authorEmail, commentText);

    this.siteName = siteName;
    this.siteUrl = siteUrl;
    this.siteOwner = siteOwner;
  }

  @Override
  public EventType getType() {
    return EventType.SITE_EDITED;
  }

  public String getSiteName() {
    return siteName;
  }

  public String getSiteUrl() {
    return siteUrl;
  }

  public String getSiteOwner() {
    return siteOwner;
  }

}
