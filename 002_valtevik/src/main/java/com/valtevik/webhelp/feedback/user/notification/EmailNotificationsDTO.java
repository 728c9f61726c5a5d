/*
 * Carries 22 email notification switches, which the source comments group into user, moderator and
 * admin choices. NotificationsDTOConverter copies every switch, one at a time, into and out of two
 * entity types: EmailNotifications and UserSiteEmailNotifications. The DTO holds no user or site
 * id; the converter supplies those separately. Each field is a Boolean wrapper marked @NotNull, so
 * a validated body must set all 22 switches explicitly. The converter itself runs no validation
 * and passes on whatever the entity getters return, null included.
 */
package com.valtevik.webhelp.feedback.user.notification;

import jakarta.validation.constraints.NotNull;

public class EmailNotificationsDTO {

  @NotNull
  private Boolean userNotifications;

  @NotNull
  private Boolean commentReply;

  @NotNull
  private Boolean pageComment;

  /** Moderators **/
  @NotNull
  private Boolean moderatorNotifications;

  /**
   * This starts the moderator group: moderatorNotifications followed by ten comment-event
   * switches, from commentAddedNeedsModeration through commentReopened.
   */
  @NotNull
  private Boolean commentAddedNeedsModeration;

  @NotNull
  private Boolean commentApproved;

  @NotNull
  private Boolean commentAdded;

  @NotNull
  private Boolean commentEdited;

  @NotNull
  private Boolean commentDeleted;

  @NotNull
  private Boolean commentRejected;

  @NotNull
  private Boolean commentRestored;

  @NotNull
  private Boolean commentResolved;

  @NotNull
  private Boolean commentReopened;

  /** Admin **/
  @NotNull
  private Boolean adminNotifications;

  /**
   * This starts the admin group after adminNotifications: site and version events, then
   * memberCommentResolved and the two admin ratings and AI thread switches.
   */
  @NotNull
  private Boolean siteEdited;

  @NotNull
  private Boolean siteDeleted;

  @NotNull
  private Boolean versionAdded;

  @NotNull
  private Boolean versionEdited;

  @NotNull
  private Boolean versionDeleted;

  /**
   * This field is declared in the admin block, yet the converter copies it right after
   * pageComment, among the user switches. The order makes no difference because each setter writes
   * exactly one field.
   */
  @NotNull
  private Boolean memberCommentResolved;
  
  /**
   * This field and the next one have their getters and setters below all the other setters, but
   * they follow the same plain pattern. A new switch needs a field, a getter, a setter, a
   * constructor parameter, and a line in each of the four copy methods of
   * NotificationsDTOConverter.
   */
  @NotNull
  private Boolean adminRatingsNotifications;
  
  @NotNull
  private Boolean adminAIThreadsNotifications;

  public Boolean getUserNotifications() {
    return userNotifications;
  }

  public Boolean getCommentReply() {
    return commentReply;
  }

  public Boolean getPageComment() {
    return pageComment;
  }

  public Boolean getModeratorNotifications() {
    return moderatorNotifications;
  }

  public Boolean getCommentAddedNeedsModeration() {
    return commentAddedNeedsModeration;
  }

  public Boolean getCommentApproved() {
    return commentApproved;
  }

  public Boolean getCommentAdded() {
    return commentAdded;
  }

  public Boolean getCommentEdited() {
    return commentEdited;
  }

  public Boolean getCommentDeleted() {
    return commentDeleted;
  }

  public Boolean getCommentRejected() {
    return commentRejected;
  }

  public Boolean getCommentRestored() {
    return commentRestored;
  }

  public Boolean getCommentResolved() {
    return commentResolved;
  }

  public Boolean getCommentReopened() {
    return commentReopened;
  }

  public Boolean getAdminNotifications() {
    return adminNotifications;
  }

  public Boolean getSiteEdited() {
    return siteEdited;
  }

  public Boolean getSiteDeleted() {
    return siteDeleted;
  }

  public Boolean getVersionAdded() {
    return versionAdded;
  }

  public Boolean getVersionEdited() {
    return versionEdited;
  }

  public Boolean getVersionDeleted() {
    return versionDeleted;
  }

  public Boolean getMemberCommentResolved() {
    return memberCommentResolved;
  }

  public void setUserNotifications(Boolean userNotifications) {
    this.userNotifications = userNotifications;
  }

  public void setCommentReply(Boolean commentReply) {
    this.commentReply = commentReply;
  }

  public void setPageComment(Boolean pageComment) {
    this.pageComment = pageComment;
  }

  public void setModeratorNotifications(Boolean moderatorNotifications) {
    this.moderatorNotifications = moderatorNotifications;
  }

  public void setCommentAddedNeedsModeration(Boolean commentAddedNeedsModeration) {
    this.commentAddedNeedsModeration = commentAddedNeedsModeration;
  }

  public void setCommentApproved(Boolean commentApproved) {
    this.commentApproved = commentApproved;
  }

  public void setCommentAdded(Boolean commentAdded) {
    this.commentAdded = commentAdded;
  }

  public void setCommentEdited(Boolean commentEdited) {
    this.commentEdited = commentEdited;
  }

  public void setCommentDeleted(Boolean commentDeleted) {
    this.commentDeleted = commentDeleted;
  }

  public void setCommentRejected(Boolean commentRejected) {
    this.commentRejected = commentRejected;
  }

  public void setCommentRestored(Boolean commentRestored) {
    this.commentRestored = commentRestored;
  }

  public void setCommentResolved(Boolean commentResolved) {
    this.commentResolved = commentResolved;
  }

  public void setCommentReopened(Boolean commentReopened) {
    this.commentReopened = commentReopened;
  }

  public void setAdminNotifications(Boolean adminNotifications) {
    this.adminNotifications = adminNotifications;
  }

  public void setSiteEdited(Boolean siteEdited) {
    this.siteEdited = siteEdited;
  }

  public void setSiteDeleted(Boolean siteDeleted) {
    this.siteDeleted = siteDeleted;
  }

  public void setVersionAdded(Boolean versionAdded) {
    this.versionAdded = versionAdded;
  }

  public void setVersionEdited(Boolean versionEdited) {
    this.versionEdited = versionEdited;
  }

  public void setVersionDeleted(Boolean versionDeleted) {
    this.versionDeleted = versionDeleted;
  }

  public void setMemberCommentResolved(Boolean memberCommentResolved) {
    this.memberCommentResolved = memberCommentResolved;
  }

  /**
   * Like every other accessor here, this returns the stored wrapper unchanged, so callers must
   * handle null before unboxing it to a primitive.
   */
  public Boolean getAdminRatingsNotifications() {
    return adminRatingsNotifications;
  }

  public void setAdminRatingsNotifications(Boolean adminRatingsNotifications) {
    this.adminRatingsNotifications = adminRatingsNotifications;
  }

  public Boolean getAdminAIThreadsNotifications() {
    return adminAIThreadsNotifications;
  }

  public void setAdminAIThreadsNotifications(Boolean adminAIThreadsNotifications) {
    this.adminAIThreadsNotifications = adminAIThreadsNotifications;
  }

  /**
   * The converter's two entity-to-DTO methods build the object through this constructor and the
   * setters, so every field starts as null until it is set.
   */
  public EmailNotificationsDTO() {}

  /**
   * The parameters follow the order in which the fields are declared, with memberCommentResolved
   * as the twentieth. All 22 parameters share the Boolean type, so the compiler cannot catch two
   * arguments passed in the wrong order; such a swap would silently exchange two switches.
   */
  public EmailNotificationsDTO(Boolean userNotifications, Boolean commentReply, Boolean pageComment,
      Boolean moderatorNotifications, Boolean commentAddedNeedsModeration, Boolean commentApproved,
      Boolean commentAdded, Boolean commentEdited, Boolean commentDeleted, Boolean commentRejected,
      Boolean commentRestored, Boolean commentResolved, Boolean commentReopened, Boolean adminNotifications,
      Boolean siteEdited, Boolean siteDeleted, Boolean versionAdded, Boolean versionEdited,
      Boolean versionDeleted, Boolean memberCommentResolved, Boolean adminRatingsNotifications,
      Boolean adminAIThreadsNotifications) {
    super();
    this.userNotifications = userNotifications;
    this.commentReply = commentReply;
    this.pageComment = pageComment;
    this.moderatorNotifications = moderatorNotifications;
    this.commentAddedNeedsModeration = commentAddedNeedsModeration;
    this.commentApproved = commentApproved;
    this.commentAdded = commentAdded;
    this.commentEdited = commentEdited;
    this.commentDeleted = commentDeleted;
    this.commentRejected = commentRejected;
    this.commentRestored = commentRestored;
    this.commentResolved = commentResolved;
    this.commentReopened = commentReopened;
    this.adminNotifications = adminNotifications;
    this.siteEdited = siteEdited;
    this.siteDeleted = siteDeleted;
    this.versionAdded = versionAdded;
    this.versionEdited = versionEdited;
    this.versionDeleted = versionDeleted;
    this.memberCommentResolved = memberCommentResolved;
    this.adminRatingsNotifications = adminRatingsNotifications;
    this.adminAIThreadsNotifications = adminAIThreadsNotifications;
  }
}
