/*
 * Registration event that also keeps a message, a role and a subject. UserNotificationFactory
 * reads the role and subject for USER_ALREADY_REGISTERED.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

public class UserRegisteredEvent extends UserEvent {

  /**
   * Holds the same DTO that was passed to super, so the overridden getUser returns the same object
   * as the inherited field.
   */
  private UserInfoDTO user2;
  private String message;
  private String role;
  private String subject;

  public UserRegisteredEvent(EventType2 eventType, String url, UserInfoDTO user, String message, String role, String subject) {
    super(eventType, url, user, message);
    this.user2 = user;
    // Same value as the inherited content, which getContent returns.
    this.message = message;
    this.role = role;
    this.subject = subject;
  }

  @Override
  public UserInfoDTO getUser() {
    return user2;
  }

  public String getMessage() {
    return message;
  }
  
  public String getSubject() {
    return subject;
  }

  public String getRole() {
    return role;
  }
  
}
