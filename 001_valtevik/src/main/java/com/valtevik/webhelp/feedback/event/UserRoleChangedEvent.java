/*
 * User event that adds a role name and a Site. UserNotificationFactory builds a
 * RoleChangedNotification from it.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

public class UserRoleChangedEvent extends UserEvent {

  private String role;
  private Site site;

  public UserRoleChangedEvent(EventType2 eventType, String url, final UserInfoDTO user, String role, Site site) {
    // Content is passed as null, so notifications built from this event carry null content.
    super(eventType, url, user, null);
    this.role = role;
    this.site = site;
  }

  public Site getSite() {
    return site;
  }

  public String getRole() {
    return role;
  }
  
}
