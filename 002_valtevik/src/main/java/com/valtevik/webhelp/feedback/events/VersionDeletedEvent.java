/*
 * Page event reporting VERSION_DELETED; it adds no state and forwards every constructor argument
 * to PageEvent in the same order, with pageCount in the count slot.
 */
package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class VersionDeletedEvent extends PageEvent {
  
  public VersionDeletedEvent(Object source, String versionId, String versionName, Integer pageCount, String siteId,
      String siteName, String owner, String sitePath, String landingPagePath, List<String> tags,
      String landingPageTitle) {
    super(source, versionId, versionName, pageCount, siteId, siteName, owner, sitePath, landingPagePath, tags,
        landingPageTitle);
  }
  
  @Override
  public EventType getType() {
    return EventType.VERSION_DELETED;
  }
}
