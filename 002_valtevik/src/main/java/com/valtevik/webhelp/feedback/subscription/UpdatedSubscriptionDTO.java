package com.valtevik.webhelp.feedback.subscription;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

/**
 * Request body for an administrator's subscription edit. The commit message is saved with the edit
 * and passed to the history entry and the update event.
 */
public class UpdatedSubscriptionDTO {
  
  /**
   * Its plan, status, dates and page views are applied directly to the stored subscription.
   */
  private OrganizationSubscriptionDTO subscriptionDTO;
  
  @NotBlank
  @NotEmpty
  private String commitMessage;
  
  public UpdatedSubscriptionDTO(OrganizationSubscriptionDTO subscriptionDTO, String commitMessage) {
    this.subscriptionDTO = subscriptionDTO;
    this.commitMessage = commitMessage;
  }
  
  public UpdatedSubscriptionDTO() {
    super();
  }

  /**
   * @return The subscription to be modified.
   */
  public OrganizationSubscriptionDTO getSubscriptionDTO() {
    return subscriptionDTO;
  }

  /**
   * @return The commit message describing the modification.
   */
  public String getCommitMessage() {
    return commitMessage;
  }

  /**
   * Sets the subscription to be modified.
   *
   * @param newVal the subscription.
   */
  public void setSubscriptionDTO(OrganizationSubscriptionDTO newVal) {
    this.subscriptionDTO = newVal;
  }

  /**
   * Sets the commitMessage of the subscription
   *
   * @param newVal commitMessage
   */
  public void setCommitMessage(String newVal) {
    this.commitMessage = newVal;
  }
  
  
}
