/*
 * Notification for an approved comment. The shared page, site and author fields go to
 * CommentFeedbackEvent; this class adds the comment id, the comment text and who approved it, and
 * getType reports MESSAGE_APPROVED.
 */
package com.valtevik.webhelp.feedback.events;

public class MessageApprovedEvent extends CommentFeedbackEvent {
  private Integer commentId;
  private String commentText;
  private String approvedBy;

  public MessageApprovedEvent(Object source, String siteName, String siteUrl, String siteOwner, String projectName,
      String authorName, String authorEmail, String commentDate, String commentLink, String commentTopic,
      String pageName, String pageTitle, String commentUrl, String pageUrl, Integer siteId, Integer commentId,
      String commentText, String approvedBy) {
    // The superclass takes the arguments in another order than this constructor receives them:
    // page title, URL and name, then site id and comment URL. Keep this mapping aligned when
    // changing parameters.
    super(source, siteName, siteUrl, siteOwner, projectName, pageTitle, pageUrl, pageName, siteId, commentUrl,
        authorName, authorEmail, commentDate, commentLink, commentTopic);

    this.commentId = commentId;
    this.commentText = commentText;
    this.approvedBy = approvedBy;
  }

  @Override
  public EventType getType() {
    return EventType.MESSAGE_APPROVED;
  }

  public Integer getCommentId() {
    return commentId;
  }

  public String getCommentText() {
    return commentText;
  }

  public String getApprovedBy() {
    return approvedBy;
  }
}
