/*
 * Carries a full set of email notification choices as 21 boxed Boolean flags, each marked
 * @NotNull, with plain getters, setters and two constructors. The flags fall into user, moderator
 * and admin groups, each group led by a general switch followed by its per-event flags. The class
 * does no checking itself: a null flag is caught only when Bean Validation runs on the object, and
 * the type can be filled either through the no-argument constructor and setters or through the
 * all-argument constructor.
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
	
	/**
	 * General moderator switch; the comment flags that follow are the per-event choices in this
	 * group.
	 */
	@NotNull
	private Boolean moderatorNotifications;
	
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
	
	/**
	 * General admin switch; the site, version, member and ratings flags that follow are the
	 * per-event choices in this group.
	 */
	@NotNull
	private Boolean adminNotifications;
	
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
	
	@NotNull
	private Boolean memberCommentResolved;
	
	@NotNull
	private Boolean adminRatingsNotifications;

	
	/**
	 * Getters return the boxed value as stored, so on an instance that was not validated any of
	 * them can return null, and unboxing it into a boolean in an if or a comparison throws
	 * NullPointerException.
	 */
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

	public Boolean getAdminRatingsNotifications() {
		return adminRatingsNotifications;
	}

	/**
	 * Setters store whatever they receive, null included, with no check; only a later validation
	 * pass reports a null flag.
	 */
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

	public void setAdminRatingsNotifications(Boolean adminRatingsNotifications) {
		this.adminRatingsNotifications = adminRatingsNotifications;
	}

	/**
	 * Leaves all 21 flags null, so an instance built this way fails validation on every field
	 * until each setter has been called.
	 */
	public EmailNotificationsDTO() {
		super();
	}

	/**
	 * All 21 parameters are Boolean and follow the field declaration order, so swapping two
	 * arguments still compiles and silently sets the wrong flags; for example passing
	 * commentEdited before commentAdded turns on the added notice when only edits were wanted.
	 * Null arguments are stored as they are.
	 */
	public EmailNotificationsDTO(Boolean userNotifications, Boolean commentReply, Boolean pageComment,
			Boolean moderatorNotifications, Boolean commentAddedNeedsModeration, Boolean commentApproved,
			Boolean commentAdded, Boolean commentEdited, Boolean commentDeleted, Boolean commentRejected,
			Boolean commentRestored, Boolean commentResolved, Boolean commentReopened, Boolean adminNotifications,
			Boolean siteEdited, Boolean siteDeleted, Boolean versionAdded, Boolean versionEdited, Boolean versionDeleted,
			Boolean memberCommentResolved, Boolean adminRatingsNotifications) {
		// Each argument is then copied to the field of the same name, one to one, with no
		// defaulting.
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
	}
}
