package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

public class UserAlreadyRegisteredEvent extends UserEvent {
  /**
   * Information about the user.
   */
  private UserInfoDTO userInfo2;

  /**
   * <p><code>message</code> field.</p>
   */
  private String message2;
  
  /**
   * The organization ID for the organization of the user that was registered.
   */
  private String organizationId;
  
  private String role;

  /**
   * @param kind           The event type.
   * @param uri            The docs page URI.
   * @param userInfo       The information about the user.
   * @param message        The message.
   * @param role           The role of the user.
   * @param organizationId The organization ID.
   */
  public UserAlreadyRegisteredEvent(EventKind kind, String uri, UserInfoDTO userInfo,  
      String message, String role, String organizationId) {
    super(kind, uri, userInfo, message);
    // The same user info and message are also stored here. getUserInfo returns this copy, which is
    // the same reference held by the superclass. getMessage and getMessage2 give the same value.
    this.userInfo2 = userInfo;
    this.message2 = message;
    this.role = role;
    this.organizationId = organizationId;
  }

  /**
   * @return the userInfo.
   */
  @Override
  public UserInfoDTO getUserInfo() {
    return userInfo2;
  }

  /**
   * @return the message.
   */
  public String getMessage2() {
    return message2;
  }

  /**
   * @return the organization ID for the organization of the user that was registered.
   */
  public String getOrganizationId() {
    return organizationId;
  }
  
  /**
   * Returns the role passed at construction. The mapper forwards it to the notification.
   */
  public String getRole() {
    return role;
  }
}
