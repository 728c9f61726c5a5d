/*
 * Version-edit event that keeps a new title and description alongside the version details held by
 * PageEvent, and reports VERSION_EDITED.
 */
package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class VersionEditedEvent extends PageEvent {
  private String title;
  private String description;
  
  public VersionEditedEvent(Object source, String versionId, String versionName, Integer tagCount, String siteId,
      String siteName, String owner, String sitePath, String landingPagePath, List<String> tags, String title,
      String description, String landingPageTitle) {
    // tagCount goes into the same superclass slot that VersionDeletedEvent fills with pageCount.
    super(source, versionId, versionName, tagCount, siteId, siteName, owner, sitePath, landingPagePath, tags,
        landingPageTitle);
    this.title = title;
    this.description = description;
  }
  
  @Override
  public EventType getType() {
    return EventType.VERSION_EDITED;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getDescription() {
    return description;
  }

  /**
   * @return The version before the change.
   */
  public String getOldVersion() {
    // Delegates to the inherited getPageType(); this class keeps no separate old-version field.
    return getPageType();
  }
}
