package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.webhelp.feedback.user.notification.ApplicationReleaseNotificationsDTO;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

/**
 * Request body for starting a trial. The plan must be the exact name of a SubscriptionPlan
 * constant, because the controller passes it to valueOf.
 */
public class StartTrialSubscriptionDTO {
  
  @NotBlank
  @NotEmpty
  private String subscriptionPlan;
  
  /**
   * Applied to the release notification settings of the user who starts the trial.
   */
  private ApplicationReleaseNotificationsDTO notifications; 
  
  public StartTrialSubscriptionDTO(String subscriptionPlan, 
      ApplicationReleaseNotificationsDTO notifications) {
    this.subscriptionPlan = subscriptionPlan;
    this.notifications = notifications;
  }
  
  /**
   * Needed when the request body is deserialized into this class.
   */
  public StartTrialSubscriptionDTO() {
    super();
  }
  
  /**
   * @return The Id of the requested plan.
   */
  public String getSubscriptionPlan() {
    return subscriptionPlan;
  }

  /**
   * Sets the requested plan.
   *
   * @param newVal plan ID
   */
  public void setSubscriptionPlan(String newVal) {
    this.subscriptionPlan = newVal;
  }
  
  /**
   * @return The application release notification settings.
   */
  public ApplicationReleaseNotificationsDTO getNotifications() {
    return notifications;
  }

  /**
   * Sets the application release notification settings.
   *
   * @param newVal the notification settings.
   */
  public void setNotifications(ApplicationReleaseNotificationsDTO newVal) {
    this.notifications = newVal;
  }
  
  
}
