package com.valtevik.webhelp.feedback.events;

/**
 * This event is generated when a comment is added and approved at the same
 * time.
 * 
 * <pre>
 * {
 * "typeOfEvent":"message-added-approved",
 * 
 * //info about the comment which was added
 * "version":"5.0",
 * "url":"...", //deprecated, use relPath and baseUrl instead (backwards compatibility)
 * "relPath": "/doc-resources/page-1.html"
 * "baseUrl":"...",
 * "comment":"my comment text",
 * "author":"...",
 * "email":"...",
 * "messageId": "115",
 * 
 * //info about the project
 * "pageId":5, // deprecated, use projectId instead (backward compatibility)
 * "projectId":5,
 * "projectCreator":"...",
 * 
 * //info about the recipient
 * "userName": "Name",
 * "versionId": 20,
 * "blockID": 12,
 * "isApproved": true
 * }
 * </pre>
 * 
 *
 */
public class MessageAddedApprovedEvent extends CommentEvent {
  
  /**
   * The message id.
   */
  private Integer  messageId;
  /**
   * The name of the author of the message.
   */
  private String messageAuthor;
  /**
   * Flag indicating if the message was approved.
   */
  private boolean approved;
  
  /**
   * Constructor.
   * 
   * @param source The source.
   * @param pageTitle Page title of the page where the comment was made.
   * @param version The version of the page
   * @param relPath The relative path of the page.
   * @param baseUrl The url of the project base URL.
   * @param status The status of the comment.
   * @param pageId The page id.
   * @param versionId The version id.
   * @param userName The current user.
   * @param language The language of the page.
   * @param authorEmail The email of the author.
   * @param commentText The comment text.
   * @param blockId The block id.
   * @param authorName The name of the author.
   * @param commentId The comment id.
   * @param messageId The message id.
   * @param messageAuthor The name of the message author.
   * @param isApproved If the comment was approved or not.
   */
  public MessageAddedApprovedEvent(Object source, String pageTitle,
                           String version, 
                           String relPath, String baseUrl, 
                           String status, String pageId, String versionId, String userName,
                           String language,
                           String authorEmail, 
                           String commentText, String blockId, String authorName, Integer commentId, Integer messageId, String messageAuthor, 
                           boolean isApproved) {
    // Base fields follow CommentEvent's order, where commentText, authorName and authorEmail
    // precede commentId and blockId.
    super(source, pageTitle, 
        version, 
        relPath, 
        baseUrl, 
        commentText, 
        authorName, 
        authorEmail,
        commentId,
        blockId, 
        status, 
        pageId,
        versionId,
        userName,
        language
    );
    
    // Kept alongside commentId and authorName from the base class. The constructor does not check
    // that the two pairs agree.
    this.messageId = messageId;
    this.messageAuthor = messageAuthor;
    // Stored as given. getType() still reports MESSAGE_ADDED_APPROVED when isApproved is false.
    this.approved = isApproved;
  }
  
  @Override
  public EventType getType() {
    return EventType.MESSAGE_ADDED_APPROVED;
  }
  
  /**
   * @return The id of the message which was added.
   */
  public Integer getMessageId() {
    return messageId;
  }
  
  /**
   * @return The name of the author who made the message.
   */
  public String getMessageAuthor() {
    return messageAuthor;
  }
  
  /**
   * @return If the message was approved or not.
   */
  public boolean isApproved() {
    return approved;
  }

}
