/*
 * Event carrying a User entity; UserCountsEvent and UserIdEvent extend it. It is distinct from
 * UserEvent, which holds a UserInfoDTO instead.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.EventType2;

public class UserBaseEvent extends BaseEvent {

  private User user;

  public UserBaseEvent(EventType2 eventType, String url, User user) {
    super(eventType, url);
    this.user = user;
  }

  public User getUser() {
    return user;
  }

}
