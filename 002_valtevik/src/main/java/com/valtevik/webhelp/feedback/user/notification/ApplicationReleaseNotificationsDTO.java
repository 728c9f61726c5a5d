/*
 * Holds two Boolean choices, one for release notifications and one for events notifications.
 * NotificationsDTOConverter fills them from an ApplicationNotifications entity, and bean
 * validation rejects a body that leaves either one out.
 */
package com.valtevik.webhelp.feedback.user.notification;

import jakarta.validation.constraints.NotNull;

public class ApplicationReleaseNotificationsDTO {

  @NotNull
  private Boolean releaseNotifications;

  @NotNull
  private Boolean eventsNotifications;

  /**
   * The converter creates the object with this empty constructor and then calls the setters, so
   * both fields stay null when it has no entity to copy from.
   */
  public ApplicationReleaseNotificationsDTO() {
  }

  public Boolean getReleaseNotifications() {
    return releaseNotifications;
  }
  
  public Boolean getEventsNotifications() {
    return eventsNotifications;
  }

  public void setReleaseNotifications(Boolean releaseNotifications) {
    this.releaseNotifications = releaseNotifications;
  }
  
  public void setEventsNotifications(Boolean eventsNotifications) {
    this.eventsNotifications = eventsNotifications;
  }

  public ApplicationReleaseNotificationsDTO(Boolean releaseNotifications,
      Boolean eventsNotifications) {
    super();
    this.releaseNotifications = releaseNotifications;
    this.eventsNotifications = eventsNotifications;
  }
}
