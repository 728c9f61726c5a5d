/*
 * Event carrying the parts of a mail (recipient name, token, subject, body and address) alongside
 * the type and origin URL. OrganizationNotificationFactory casts to this class for
 * ORGANIZATION_INVITE_USER and copies every field into the invitation notification.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;

public class MailEvent extends BaseEvent {

  private String name;
  private String token;
  private String subject;
  private String body;
  private String email;

  public MailEvent(EventType2 eventType, String url, String name, String token, String subject, String body, String email) {
    super(eventType, url);
    this.name = name;
    this.token = token;
    this.subject = subject;
    this.body = body;
    this.email = email;
  }

  public String getName() {
    return name;
  }

  public String getToken() {
    return token;
  }

  public String getSubject() {
    return subject;
  }

  public String getBody() {
    return body;
  }

  public String getEmail() {
    return email;
  }

}
