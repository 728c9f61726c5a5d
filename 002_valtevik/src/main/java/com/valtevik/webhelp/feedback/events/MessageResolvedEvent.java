package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a message was marked as resolved.
 * 
 * <pre>
 * {
 * "typeOfEvent":"message-resolved",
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
public class MessageResolvedEvent extends CommentEvent {
    
  /**
   * The name of the author who resolved the message.
   */
  private String resolvedBy;
  
  /**
   * The resolution reason.
   */
  private String resolutionReason;
  
    
  /**
   * Constructor.
   * 
   * @param source    The source.
   * @param pageTitle The page title. (or label)
   * @param version   The version of the page.
   * @param relPath   The relative path of the page.
   * @param baseUrl   The base url of the project.
   * @param comment   The comment text.
   * @param author    The name of the author.
   * @param blockId   The block id.
   * @param versionId The versionId.
   * @param userName  The current user.
   * @param language  The language of the page.
   * @param authorEmail The email of the author.
   * @param status    The status of the reply.
   * @param pageId    The page id.
   * @param commentId The id of the comment.
   * @param rejectedBy The name of the author who resolved the comment.
   * @param resolutionReason The resolution reason.
   */
  public MessageResolvedEvent(Object source, String pageTitle, String version, String relPath, String baseUrl,
      String comment, String author, String blockId, String versionId, String userName, String language,
      String authorEmail, String status, String pageId, Integer commentId, String rejectedBy, String resolutionReason) {
    // Same positional mapping as the rejected event: in the base constructor, authorEmail comes
    // before commentId and blockId, unlike in this parameter list.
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
    // The constructor parameter named rejectedBy holds the resolver's name. It is stored here and
    // returned by getResolvedBy().
    this.resolvedBy = rejectedBy;
    this.resolutionReason = resolutionReason;
  }
  
  @Override
  public EventType getType() {
    // Fixed type, whose value is "message-resolved".
    return EventType.MESSAGE_RESOLVED;
  }
  
  
  /**
   * @return The resolution reason for the resolved comment.
   */
  public String getResolutionReason() {
    // Returned as passed in, so a null reason passes through.
    return resolutionReason;
  }
  
  /**
   * @return The name of the author who resolved the comment.
   */
  public String getResolvedBy() {
    return resolvedBy;
  }

}
