/*
 * Event carrying a Version entity together with the type and origin URL. VersionMessageEvent
 * extends it with a message.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.events.EventType2;

public class VersionEvent extends BaseEvent {

  private Version version;

  public VersionEvent(EventType2 eventType, String url, Version version) {
    super(eventType, url);
    this.version = version;
  }

  public Version getVersion() {
    return version;
  }

}
