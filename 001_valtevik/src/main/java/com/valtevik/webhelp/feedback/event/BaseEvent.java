/*
 * Root of the event types: holds an event type plus a URL trimmed to its origin, and every
 * subclass passes both up through super.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;

import org.springframework.web.util.UriComponentsBuilder;

public class BaseEvent {
  
  private EventType2 type;
  
  private String url;
  
  public BaseEvent(EventType2 type, String url) {
    this.type = type;
    this.url = UriComponentsBuilder.fromUriString(url).replacePath(null).replaceQuery(null).toUriString();
  }

  public EventType2 getType() {
    return this.type;
  }

  public String getUrl() {
    return url;
  }
  
}
