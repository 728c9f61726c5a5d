/*
 * User event that adds an Integer user id next to the User entity.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.EventType2;

public class UserIdEvent extends UserBaseEvent {

  /**
   * Boxed, so it may be null.
   */
  private Integer userId;
  
  public UserIdEvent(EventType2 eventType, String url, User user, Integer userId) {
    super(eventType, url, user);
    this.userId = userId;
  }

  public Integer getUserId() {
    return userId;
  }

}
