package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

/**
 * Base for events about one user. The user info and message are stored as given. The message is
 * null for role changes.
 */
public class UserEvent extends FeedbackEvent {
  /**
   * Information about the user.
   */
  private UserInfoDTO userInfo;

  /**
   * <p><code>message</code> field.</p>
   */
  private String message;
  
  /**
   * @param kind           The event type.
   * @param uri            The docs page URI.
   * @param userInfo       The information about the user.
   * @param message        The message.
   */
  public UserEvent(EventKind kind, String uri, UserInfoDTO userInfo,  
      String message) {
    super(kind, uri);
    this.userInfo = userInfo;
    this.message = message;
  }

  /**
   * @return the userInfo.
   */
  public UserInfoDTO getUserInfo() {
    return userInfo;
  }

  /**
   * @return the message.
   */
  public String getMessage() {
    return message;
  }

}
