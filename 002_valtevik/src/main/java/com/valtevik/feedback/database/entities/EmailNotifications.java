/*
 * JPA entity storing one user's email notification preferences as Boolean flags for user,
 * moderator and admin events, linked by a plain userId column. The no-arg constructor switches
 * every flag on except pageComment, while the Lombok all-args constructor takes the generated id
 * and every flag in declaration order.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Entity(name = "email_notifications")
@Getter
@Setter
@AllArgsConstructor
public class EmailNotifications {
  
  /**
   * Generated by the database identity column, so it stays null until the row is saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer emailNotificationId;
  
  /**
   * Stored as a plain integer rather than a mapped relation, so no join or cascade follows it.
   */
  private Integer userId;

  /**
   * Boxed Booleans can be null when a row holds NULL, and unboxing such a value into a boolean
   * throws NullPointerException.
   */
  private Boolean userNotifications;
  
  private Boolean commentReply;
  
  private Boolean pageComment;
  
  private Boolean moderatorNotifications;
  
  private Boolean commentAddedNeedsModeration;
  
  private Boolean commentApproved;
  
  private Boolean commentAdded;
  
  private Boolean commentEdited;
  
  private Boolean commentDeleted;
  
  private Boolean commentRejected;

  private Boolean commentRestored;
  
  private Boolean commentResolved;
  
  private Boolean commentReopened;
  
  private Boolean adminNotifications;
  
  private Boolean siteEdited;
  
  private Boolean siteDeleted;
  
  private Boolean versionAdded;
  
  private Boolean versionEdited;
  
  private Boolean versionDeleted;
  
  private Boolean memberCommentResolved;
  
  private Boolean adminRatingsNotifications;
  
  private Boolean adminAIThreadsNotifications;
  
  public EmailNotifications() {
    this.userNotifications = true;
    this.commentReply = true;
    // The only preference disabled by default.
    this.pageComment = false;
    this.moderatorNotifications = true;
    this.commentAddedNeedsModeration = true;
    this.commentApproved = true;
    this.commentAdded = true;
    this.commentEdited = true;
    this.commentDeleted = true;
    this.commentRejected = true;
    this.commentRestored = true;
    this.commentResolved = true;
    this.commentReopened = true;
    this.adminNotifications = true;
    this.siteEdited = true;
    this.siteDeleted = true;
    this.versionAdded = true;
    this.versionEdited = true;
    this.versionDeleted = true;
    this.memberCommentResolved = true;
    this.adminRatingsNotifications = true;
    this.adminAIThreadsNotifications = true;
  }
}
