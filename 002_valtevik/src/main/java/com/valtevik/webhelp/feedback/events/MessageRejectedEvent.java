package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a message was rejected.
 * 
 * <pre>
 * {
 * "typeOfEvent":"message-rejected",
 * "reason":"my reject reason",
 * "rejectedBy":"user Rejector",
 * "pageName": "Page 1",
 * "version":"1",
 * "url":"...", //deprecated, use relPath and baseUrl instead (backwards compatibility)
 * "relPath": "/doc-resources/page-1.html"
 * "baseUrl":"...",
 * "comment":"my comment text",
 * "author":"...",
 * "blockId":"b1",
 * "pageId":5,
 * "userName":"...",
 * "versionId":1,
 * "language":"us",
 * "email":"...",
 * "commentId": 1234,
 * "status":"my comment status-new"
 * }
 * </pre>
 * 
 */
public class MessageRejectedEvent extends CommentEvent {

  /**
   * The text of the rejection reason.
   */
  private String rejectionReason;
  
  /**
   * The name of the author who rejected the message.
   */
  private String rejectedBy;

  
  /**
   * Constructor.
   * 
   * @param source          The source.
   * @param pageTitle       The title of the page.
   * @param version         The version of the page.
   * @param relPath         The relative path of the page.
   * @param baseUrl         The base url of the project.
   * @param comment         The comment text.
   * @param author          The name of the author.
   * @param blockId         The block id.
   * @param versionId       The version id.
   * @param userName        The current user.
   * @param language        The language of the page.
   * @param authorEmail     The email of the author.
   * @param status          The status of the reply.
   * @param pageId          The page id.
   * @param commentId       The id of the comment.
   * @param rejectionReason The rejection reason.
   * @param rejectedBy      The name of the author who rejected the comment.
   */
  public MessageRejectedEvent(Object source, String pageTitle, String version, String relPath, String baseUrl,
      String comment, String author, String blockId, String versionId, String userName, String language,
      String authorEmail, String status, String pageId, Integer commentId, String rejectionReason, String rejectedBy) {
    // The base order differs from this list. authorEmail moves before commentId and blockId, and
    // versionId follows pageId. All but commentId are Strings, so a misplaced argument still
    // compiles.
    super(source, pageTitle,
            version, 
            relPath, 
            baseUrl, 
            comment, 
            author, 
            authorEmail,
            commentId, 
            blockId, 
            status, 
            pageId,
            versionId,
            userName,
            language
    );

    // Rejection details live only in this subclass. The base fields describe the rejected comment
    // itself.
    this.rejectionReason = rejectionReason;
    this.rejectedBy = rejectedBy;
  }
  
  @Override
  public EventType getType() {
    // Fixed type, whose value is "message-rejected".
    return EventType.MESSAGE_REJECTED;
  }
  
  
  /**
   * @return The reject reason for the rejected comment.
   */
  public String getRejectionReason() {
    // Returned as passed to the constructor, so a null reason passes through.
    return rejectionReason;
  }
  
  /**
   * @return The name of the author who rejected the comment.
   */
  public String getRejectedBy() {
    return rejectedBy;
  }

  /**
   * @return The name of the message's author.
   */
  @Override
  public String getUserName() {
    return getCommentAuthor();
  }
}
