/*
 * Event carrying an email address and a list of ids. OrganizationNotificationFactory reads it for
 * USER_RECOVER_ORGANIZATION_IDS and passes both on to a ProductInfo notification.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;

import java.util.List;

public class OrganizationIdsEvent extends BaseEvent {

  private List<String> ids;
  private String email;

  public OrganizationIdsEvent(EventType2 eventType, String url, String email, List<String> ids) {
    super(eventType, url);
    this.email = email;
    this.ids = ids;
  }

  public List<String> getIds() {
    return ids;
  }

  public String getEmail() {
    return email;
  }

}
