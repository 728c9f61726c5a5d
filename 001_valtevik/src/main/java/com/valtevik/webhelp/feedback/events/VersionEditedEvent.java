/*
 * Version comment event for an edited version. It forwards the comment fields to VersionComment
 * and adds the new and old version strings; getType reports VERSION_EDITED.
 */
package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class VersionEditedEvent extends VersionComment {

  private String newVersion;
  private String oldVersion;

  public VersionEditedEvent(Object source, String projectName, String projectUrl,
      Integer versionId, String versionName, String authorName, String authorEmail, String commentText,
      String commentDate, List<String> tags, String newVersion, String oldVersion, String commentUrl) {

    // commentUrl is the constructor's last parameter, after newVersion and oldVersion, but the
    // superclass takes it straight after tags.
    super(source, projectName, projectUrl, versionId, versionName, authorName, authorEmail,
        commentText, commentDate, tags, commentUrl);

    this.newVersion = newVersion;
    this.oldVersion = oldVersion;
  }

  @Override
  public EventType getType() {
    return EventType.VERSION_EDITED;
  }

  public String getNewVersion() {
    return newVersion;
  }

  public String getOldVersion() {
    return oldVersion;
  }

}
