package com.valtevik.webhelp.feedback.subscription;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

/**
 * Carries the new subscription values together with the reason for the change.
 */
public class UpdatedUserSubscriptionDTO {
  
  /**
   * DTO on which new subscription attributes will be set
   */
  private UserSubscriptionDTO subscriptionDTO;

  /**
   * Commit message regarding why the update was made
   */
  @NotEmpty
  @NotBlank
  private String commitMessage;

  /**
   * 
   * @param subscriptionDTO DTO on which new subscription attributes will be set
   * @param commitMessage Commit message regarding why the update was made
   */
  public UpdatedUserSubscriptionDTO(UserSubscriptionDTO subscriptionDTO,
      String commitMessage) {
    // No validation happens here. The NotEmpty/NotBlank rules apply only when a Bean Validation
    // validator checks the object.
    this.subscriptionDTO = subscriptionDTO;
    this.commitMessage = commitMessage;
  }

  /**
   * Both fields start null, so the object fails validation until a non-blank commit message is
   * set.
   */
  public UpdatedUserSubscriptionDTO() {
    super();
  }

  public UserSubscriptionDTO getSubscriptionDTO() {
    return subscriptionDTO;
  }

  public String getCommitMessage() {
    return commitMessage;
  }

  public void setSubscriptionDTO(UserSubscriptionDTO subscriptionDTO) {
    this.subscriptionDTO = subscriptionDTO;
  }

  public void setCommitMessage(String commitMessage) {
    this.commitMessage = commitMessage;
  }

}
