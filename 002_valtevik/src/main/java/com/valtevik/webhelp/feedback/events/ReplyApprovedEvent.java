package com.valtevik.webhelp.feedback.events;

/**
 * Event received when a reply is marked as approved.
 * 
 * <html>
 * <body>
 * 
 * <pre>
 * {
 * "typeOfEvent":"reply-approved",
 * 
 * //info about the comment for which the reply was marked as approved
 * "version":"5.0",
 * "threadUrl":"...",
 * "comment":"my comment text",
 * "author":"...",
 * "email":"...",
 * "replyId":"115",
 * 
 * //info about the reply
 * "replyThreadId": 3455,
 * "replyThreadTitle":"reply title",
 * "replyThreadDate":"2011-12-09 14:15:22", 
 * "replyThreadAuthor":"...",
 * "replyThreadMessage": "This is a reply.",
 * "replyThreadStatus":"Rejected", 
 * 
 * //info about the project
 * "pageId":5, // deprecated, use projectId instead (backward compatibility)
 * "projectId":5,
 * "projectCreator":"...",
 * 
 * //info about the recipient
 * "replyIndex": 34,
 * "approvedBy": "..." 
 * }
 * </pre>
 * 
 * </body>
 * </html>
 * 
 */
public class ReplyApprovedEvent extends CommentEvent {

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
   * The title of the reply.
   */
  private String threadTitle;
  /**
   * The index of the reply.
   */
  private Integer replyIndex;
  /**
   * The status of the reply.
   */
  private String replyStatus;

  /**
   * The thread URL.
   */
  private String threadUrl;
    
  /**
   * The name of the author who approved the reply.
   */
  private String approvedBy;

  /**
   * Constructor.
   * 
   * @param source          The source.
   * @param pageTitle       The page title.
   * @param version         The version of the page.
   * @param relPath         The relative path of the page.
   * @param baseUrl         The baseUrl of the project.
   * @param status          The status of the reply.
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
   * @param threadTitle     The thread title.
   * @param replyDate       The reply date.
   * @param replyStatus     The reply status.
   * @param threadUrl       The thread url.
   * @param replyText       The reply text.
   * @param replyAuthor     The name of the author who wrote the reply.
   * @param replyIndex      The index of the reply in the thread to which it was added.
   * @param approvedBy      The name of the user who marked the reply as approved.
   */
  public ReplyApprovedEvent(Object source, String pageTitle, String version, String relPath, String baseUrl,
      String status, String pageId, String versionId, String userName, String language, String authorEmail,
      String commentText, String blockElementId, String authorName, Integer commentId, Integer replyId, String threadTitle,
      String replyDate, String replyStatus, String threadUrl, String replyText, String replyAuthor, Integer replyIndex,
      String approvedBy) {
    // The first fourteen arguments describe the parent comment and follow CommentEvent's order,
    // not this list's.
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
    
    // Unlike the added-approved reply event, this one carries a thread title and URL instead of a
    // thread id.
    this.replyId = replyId;
    this.threadTitle = threadTitle;
    this.replyDate = replyDate;
    this.replyStatus = replyStatus;
    // Stored as given, not derived from relPath and baseUrl.
    this.threadUrl = threadUrl;
    this.replyText = replyText;
    this.replyAuthor = replyAuthor;
    this.replyIndex = replyIndex;
    // approvedBy names the approver. getAuthorName() and getReplyAuthor() name the authors of the
    // comment and the reply.
    this.approvedBy = approvedBy;
  }

  @Override
  public EventType getType() {
    // Fixed type, whose value is "reply-approved".
    return EventType.REPLY_APPROVED;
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
   * @return The name of the author who performed the action.
   */
  public String getApprovedBy() {
    return approvedBy;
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
   * @return The thread title.
   */
  public String getThreadTitle() {
    return threadTitle;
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
   * @return The thread URL.
   */
  public String getThreadUrl() {
    // Returns the URL exactly as the constructor received it.
    return threadUrl;
  }
}
