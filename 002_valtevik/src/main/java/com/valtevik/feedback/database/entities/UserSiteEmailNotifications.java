/*
 * Holds one user's email notification preferences for one site as a JPA entity. It stores an
 * identity key, the user and site ids as plain integers, and twenty-two Boolean switches, each
 * with a plain getter and setter. Objects built with the no-arg constructor start with every
 * switch on except pageComment. Rows loaded by the provider get their values written straight into
 * the fields. The class keeps no rule between the switches, so each one is stored and returned
 * exactly as set.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "user_site_email_notifications")
public class UserSiteEmailNotifications {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * userId and siteId are bare integer columns, not mapped relations, so JPA does not tie them
     * to any user or site row. Reaching the user or site takes a separate lookup by id.
     */
    private Integer userId;
    private Integer siteId;
    /**
     * These initializers set the defaults, and they last only when the no-arg constructor is used.
     * The full constructor replaces them with its arguments, and loading a row replaces them with
     * the column values.
     */
    private Boolean userNotifications = true;
    private Boolean commentReply = true;
    /**
     * pageComment is the only switch that defaults to false. For example, a fresh object saved
     * without calling any setter stores false here and true in the other twenty-one switch
     * columns.
     */
    private Boolean pageComment = false;
    private Boolean moderatorNotifications = true;
    private Boolean commentAddedNeedsModeration = true;
    private Boolean commentApproved = true;
    private Boolean commentAdded = true;
    private Boolean commentEdited = true;
    private Boolean commentDeleted = true;
    private Boolean commentRejected = true;
    private Boolean commentRestored = true;
    private Boolean commentResolved = true;
    private Boolean commentReopened = true;
    private Boolean adminNotifications = true;
    private Boolean siteEdited = true;
    private Boolean siteDeleted = true;
    private Boolean versionAdded = true;
    private Boolean versionEdited = true;
    private Boolean versionDeleted = true;
    private Boolean memberCommentResolved = true;
    private Boolean adminRatingsNotifications = true;
    private Boolean adminAIThreadsNotifications = true;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getSiteId() {
        return siteId;
    }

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

    public Boolean getAdminAIThreadsNotifications() {
        return adminAIThreadsNotifications;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    /**
     * The setters take boxed Boolean, so null is accepted and replaces the current value. A null
     * stored this way reads back as null, and unboxing it into boolean throws
     * NullPointerException.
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

    public void setAdminAIThreadsNotifications(Boolean adminAIThreadsNotifications) {
        this.adminAIThreadsNotifications = adminAIThreadsNotifications;
    }

    /**
     * JPA requires entities to have a no-argument constructor, which the provider calls when
     * materializing rows. Application code also gets the default switch values through it.
     */
    public UserSiteEmailNotifications() {
    }


    /**
     * Arguments are assigned in field declaration order, so callers pass all twenty-five values
     * positionally. A null id leaves the key to the database on insert. A null switch stores null
     * instead of that switch's default.
     */
    public UserSiteEmailNotifications(Integer id, Integer userId, Integer siteId, Boolean userNotifications,
                                      Boolean commentReply, Boolean pageComment, Boolean moderatorNotifications,
                                      Boolean commentAddedNeedsModeration, Boolean commentApproved, Boolean commentAdded,
                                      Boolean commentEdited, Boolean commentDeleted, Boolean commentRejected,
                                      Boolean commentRestored, Boolean commentResolved, Boolean commentReopened,
                                      Boolean adminNotifications, Boolean siteEdited, Boolean siteDeleted,
                                      Boolean versionAdded, Boolean versionEdited, Boolean versionDeleted,
                                      Boolean memberCommentResolved, Boolean adminRatingsNotifications,
                                      Boolean adminAIThreadsNotifications) {
        this.id = id;
        this.userId = userId;
        this.siteId = siteId;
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
