package com.valtevik.webhelp.feedback.events;

/**
 * This event is generated when a reply was added that at the same time is
 * approved.
 * 
 * <!DOCTYPE html> <html> <head>
 * <title>New Reply Has Been Added and Approved Event</title>
 * </head>
 * <body>
 * 
 * 
 * <pre>
 * {
 * "typeOfEvent":"reply-added-approved",
 * 
 * //info about the comment for which the reply was added
 * "version":"5.0",
 * "url":"...", //deprecated, use relPath and baseUrl instead (backwards compatibility)
 * "relPath": "/doc-resources/page-1.html"
 * "baseUrl":"...",
 * "comment":"my comment text",
 * "author":"...",
 * "email":"...",
 * "commentId": 1234,
 * 
 * //info about the reply that was added
 * "replyId": 3455,
 * "replyThreadStatus":"Open",
 * "replyThreadSubject":"Reply subject",
 * "replyThreadDate": "2009-10-09",
 * "replyMessage":"My first comment.",
 * "replyAuthor":"...",
 * 
 * //info about the project
 * "pageId":5, // deprecated, use projectId instead (backward compatibility)
 * "projectId":5,
 * "projectCreator":"...",
 * 
 * //info about the recipient
 * "userName": "Name",
 * "replyIndex": 34
 * "isApproved": true
 * }
 * </pre>
 * 
 * </body> </html>
 */
public class ReplyAddedApprovedEvent extends CommentEvent {

  /**
   * The text of the reply.
   */
  private String replyText;
  /**
   * The name of the author who wrote the reply.
   */
  private String replyAuthor;
  /**
   * The date when the reply was written. String formatted.
   */
  private String replyDate;
  /**
   * The id of the reply.
   */
  private Integer replyId;
  /**
   * The thread id.
   */
  private String threadId;
  /**
   * The index of the reply in the thread of the comment.
   */
  private Integer replyIndex;
  /**
   * The status of the reply.
   */
  private String replyStatus;
  /**
   * The title of the comment.
   */
  private String replyTitle;
  /**
   * If the comment was approved.
   */
  private boolean approved;

  /**
   * Constructor.
   * 
   * @param source          The source.
   * @param pageTitle       The page title.
   * @param version         The version of the page.
   * @param relPath         The relative path of the page.
   * @param baseUrl         The baseUrl of the project.
   * @param status          The status of the comment.
   * @param pageId          The page id.
   * @param versionId       The version id.
   * @param userName        The current user.
   * @param language        The language of the page.
   * @param authorEmail     The email of the author.
   * @param commentText     The comment text.
   * @param blockElementId  The block id.
   * @param authorName      The name of the author.
   * @param commentId       The comment id.
   * @param replyId         The reply id.
   * @param threadId        The thread id.
   * @param replyDate       The reply date.
   * @param replyStatus     The reply status.
   * @param replyTitle      The reply title.
   * @param replyText       The reply text.
   * @param replyAuthor     The name of the author who wrote the reply.
   * @param replyIndex      The index of the reply in the thread to which it was added.
   * @param isApproved      If the reply was approved or not.
   */
  public ReplyAddedApprovedEvent(Object source, String pageTitle, String version, String relPath, String baseUrl,
      String status, String pageId, String versionId, String userName, String language, String authorEmail,
      String commentText, String blockElementId, String authorName, Integer commentId, Integer replyId, String threadId,
      String replyDate, String replyStatus, String replyTitle, String replyText, String replyAuthor, Integer replyIndex,
      boolean isApproved) {
    // Only the first fourteen arguments describe the parent comment. They go to CommentEvent in
    // its own order, where text, author and email precede commentId and blockElementId.
    super(source, pageTitle, 
          version,
          relPath, 
          baseUrl,
          commentText, 
          authorName,
          authorEmail, 
          commentId, 
          blockElementId,
          status, 
          pageId, versionId, userName, language);
    
    // replyId is an Integer while threadId is a String, so swapping those two fails to compile.
    // Swapping the String reply fields does not.
    this.replyId = replyId;
    this.threadId = threadId;
    this.replyDate = replyDate;
    this.replyStatus = replyStatus;
    this.replyTitle = replyTitle;
    this.replyText = replyText;
    this.replyAuthor = replyAuthor;
    // Position of this reply within its comment's thread.
    this.replyIndex = replyIndex;
    // Stored as given and independent of getType(), which reports REPLY_ADDED_APPROVED even when
    // isApproved is false.
    this.approved = isApproved;
  }

  @Override
  public EventType getType() {
    // Fixed type, whose value is "reply-added-approved".
    return EventType.REPLY_ADDED_APPROVED;
  }

  /**
   * @return The text of the reply.
   */
  public String getReplyText() {
    return replyText;
  }

  /**
   * @return The name of the author.
   */
  public String getReplyAuthor() {
    return replyAuthor;
  }

  /**
   * @return The date of the reply.
   */
  public String getReplyDate() {
    return replyDate;
  }

  /**
   * @return The id of the reply.
   */
  public Integer getReplyId() {
    return replyId;
  }

  /**
   * @return the thread id.
   */
  public String getThreadId() {
    return threadId;
  }

  /**
   * @return The index of the reply in the thread which contains the comment.
   */
  public Integer getReplyIndex() {
    return replyIndex;
  }

  /**
   * @return The status of the reply.
   */
  public String getReplyStatus() {
    return replyStatus;
  }

  /**
   * @return The thread title.
   */
  public String getReplyTitle() {
    // Returns the value passed as replyTitle, which the Javadoc here calls the thread title.
    return replyTitle;
  }
  
  /**
   * @return If the reply was approved.
   */
  public boolean isApproved() {
    // Reads the constructor flag, so false is possible despite the event type.
    return approved;
  }

}
