/*
 * Version event that adds a message string, set once in the constructor and read through
 * getMessage.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.events.EventType2;

public class VersionMessageEvent extends VersionEvent {

  private String message;

  public VersionMessageEvent(EventType2 eventType, String url, Version version, String message) {
    super(eventType, url, version);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

}
