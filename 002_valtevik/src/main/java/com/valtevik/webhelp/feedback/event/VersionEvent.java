package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * Base for events about a version. The version is stored as given.
 */
public class VersionEvent extends FeedbackEvent {

  /**
   * <p><code>version</code> field.</p>
   */
  private Version version;

  /**
   * @param kind      The event type.
   * @param uri       The URI of the docs page.
   * @param version   The version.
   */
  public VersionEvent(EventKind kind, String uri, Version version) {
    super(kind, uri);
    this.version = version;
  }

  /**
   * @return the version.
   */
  public Version getVersion() {
    return version;
  }

}
