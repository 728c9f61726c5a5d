/*
 * Carries the data for one unsubscribe action, namely the user, their current email notification
 * entity and the identifier of the notification being turned off, through plain getters and
 * setters.
 */
package com.valtevik.webhelp.feedback.user.notification;

import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

/**
 * Holds the entity itself rather than the notification transfer object, and each setter stores the
 * reference as given without copying.
 */
public class UnsubscribeDTO {
  /**
   * The current state of the email notifications for the user.
   */
  private EmailNotifications emailNotifications;
  /**
   * The ID of the disabled notification.
   */
  private String disabledNotificationId;
  /**
   * The user
   */
  private UserInfoDTO user;
  public EmailNotifications getEmailNotifications() {
    return emailNotifications;
  }
  public String getDisabledNotificationId() {
    return disabledNotificationId;
  }
  public UserInfoDTO getUser() {
    return user;
  }
  public void setEmailNotifications(EmailNotifications emailNotifications) {
    this.emailNotifications = emailNotifications;
  }
  public void setDisabledNotificationId(String disabledNotificationId) {
    this.disabledNotificationId = disabledNotificationId;
  }
  public void setUser(UserInfoDTO user) {
    this.user = user;
  }
}
