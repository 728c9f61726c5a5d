package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * Adds the changelog text to a version event.
 */
public class VersionChangelogEvent extends VersionEvent {

  /**
   * <p><code>changelog</code> field.</p>
   */
  private String changelog;

  /**
   * @param kind      The event type.
   * @param uri       The URI of the docs page.
   * @param version   The version.
   * @param changelog The changelog.
   */
  public VersionChangelogEvent(EventKind kind, String uri, Version version, String changelog) {
    super(kind, uri, version);
    this.changelog = changelog;
  }

  /**
   * @return the changelog.
   */
  public String getChangelog() {
    return changelog;
  }

}
