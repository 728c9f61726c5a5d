/*
 * Event carrying an email address, a token and a name on top of the type and origin URL kept by
 * BaseEvent; all three are set only in the constructor.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;

public class EmailEvent extends BaseEvent {

  private String email;
  private String token;
  private String name;

  public EmailEvent(EventType2 eventType, String url, String email, String token, String name) {
    super(eventType, url);
    this.email = email;
    this.token = token;
    this.name = name;
  }

  public String getEmail() {
    return email;
  }

  public String getToken() {
    return token;
  }

  public String getName() {
    return name;
  }

}
