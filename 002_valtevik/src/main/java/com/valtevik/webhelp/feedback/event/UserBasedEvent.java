package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * Base for events that target one database user.
 */
public class UserBasedEvent extends FeedbackEvent {
  
  /**
   * The user.
   */
  private User user;

  /**
   * The constructor.
   * 
   * @param kind           The type of event.
   * @param uri            The host URI.
   * @param user           The user to notify.
   */
  public UserBasedEvent(EventKind kind, String uri, User user) {
    super(kind, uri);
    this.user = user;
  }

  /**
   * @return the user.
   */
  public User getUser() {
    return user;
  }
  
}
