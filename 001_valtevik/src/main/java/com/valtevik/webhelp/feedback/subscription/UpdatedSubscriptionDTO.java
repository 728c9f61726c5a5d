/*
 * Pairs an OrganizationSubscriptionDTO with a commit message describing a subscription update.
 */
package com.valtevik.webhelp.feedback.subscription;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

/**
 * DTO object used to transmit a subscription update.
 *
 */
public class UpdatedSubscriptionDTO {

  private OrganizationSubscriptionDTO subscriptionDTO;
  
  /**
   * A validator rejects a null, empty or whitespace-only message, but only where one is run on
   * this object. The constructors and the setter do not check it.
   */
  @NotEmpty
  @NotBlank
  private String commitMessage;

  /**
   * Constructor.
   * 
   * @param subscriptionDTO subscription info.
   * @param commitMessage the commit message.
   */
  public UpdatedSubscriptionDTO(OrganizationSubscriptionDTO subscriptionDTO, String commitMessage) {
    super();
    this.subscriptionDTO = subscriptionDTO;
    this.commitMessage = commitMessage;
  }

  /**
   * Leaves both fields null until the setters are called.
   */
  public UpdatedSubscriptionDTO() { }
  
  
  public OrganizationSubscriptionDTO getSubscriptionDTO() {
    return subscriptionDTO;
  }

  public String getCommitMessage() {
    return commitMessage;
  }

  public void setSubscriptionDTO(OrganizationSubscriptionDTO subscriptionDTO) {
    this.subscriptionDTO = subscriptionDTO;
  }

  public void setCommitMessage(String commitMessage) {
    this.commitMessage = commitMessage;
  }  
  
}
