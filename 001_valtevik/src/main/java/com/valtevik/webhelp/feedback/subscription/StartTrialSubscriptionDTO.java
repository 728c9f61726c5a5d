/*
 * Request body for starting a trial subscription: a required plan name plus optional
 * release-notification preferences.
 */
package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.webhelp.feedback.user.notification.ApplicationReleaseNotificationsDTO;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

public class StartTrialSubscriptionDTO {
  /**
   * Together these reject null, empty and whitespace-only plan names when the object is validated.
   * Without validation being triggered, nothing stops a blank value.
   */
  @NotEmpty
  @NotBlank
  private String subscriptionPlan;
  
  /**
   * No constraint applies here, so notifications may be null.
   */
  private ApplicationReleaseNotificationsDTO notifications;

  public StartTrialSubscriptionDTO(String subscriptionPlan, ApplicationReleaseNotificationsDTO notifications) {
    this.subscriptionPlan = subscriptionPlan;
    this.notifications = notifications;
  }
  
  public StartTrialSubscriptionDTO() {
    
  }

  public String getSubscriptionPlan() {
    return subscriptionPlan;
  }
  
  public ApplicationReleaseNotificationsDTO getNotifications() {
    return notifications;
  }

  public void setSubscriptionPlan(String subscriptionPlan) {
    this.subscriptionPlan = subscriptionPlan;
  }

  public void setNotifications(ApplicationReleaseNotificationsDTO notifications) {
    this.notifications = notifications;
  }
}
