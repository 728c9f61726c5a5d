/*
 * Event carrying a UserInfoDTO and a content string. UserNotificationFactory dispatches on its
 * type, and UserRegisteredEvent and UserRoleChangedEvent extend it.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

public class UserEvent extends BaseEvent {
  
  private UserInfoDTO user;
  
  /**
   * Null for every UserRoleChangedEvent, whose constructor passes null.
   */
  private String content;

  public UserEvent(EventType2 eventType, String url, final UserInfoDTO user, final String content) {
    super(eventType, url);
    this.user = user;
    this.content = content;
  }

  public UserInfoDTO getUser() {
    return user;
  }

  public String getContent() {
    return content;
  }

}
