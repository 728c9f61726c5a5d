package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a message was restored.
 * 
 * <pre>
 * {
 *  "typeOfEvent":"message-restored",
 *  "restoredBy":"...",
 *  "restoredText":"a restored message",
 *  "reason":"restore reason",
 *  "version":"1",
 *  "url":"...",//deprecated, use relPath and baseUrl instead (backwards compatibility) 
 *  "relPath":"/15.2/page.html",
 *  "baseUrl":"...",
 *  "comment":"my comment text",
 *  "author":"...",
 *  "email":"...",
 *  "commentId": "115",
 *  "blockID":"b1",
 *  "status":"my comment status-new",
 *  "pageId":5,
 *  "userName":"...",
 *  "versionId":1,
 *  "language":"us"
 * }
 * </pre>
 * 
 */
public class MessageRestoredEvent extends CommentEvent {

  /**
   * The name of the author who restored the message.
   */
  private String restoredBy;
  /**
   * The restore reason.
   */
  private String restoreReason;
  /**
   * The text of the restored comment.
   */
  private String restoredText;

  /**
   * Constructor.
   * 
   * @param source          The source.
   * @param pageTitle       The title of the web page.
   * @param version         The version of the page.
   * @param relPath         The relative path of the page.
   * @param baseUrl         The base url of the project.
   * @param comment         The comment text.
   * @param author          The name of the author.
   * @param blockId         The block id.
   * @param restoredText    The text of the restored comment.
   * @param versionId       The id of the version.
   * @param userName        The current user.
   * @param language        The language of the page.
   * @param authorEmail     The email of the author.
   * @param status          The status of the reply.
   * @param pageId          The page id.
   * @param commentId       The comment id.
   * @param restoredBy      The name of the author who restored the comment.
   * @param restoreReason   The restore reason.
   */
  public MessageRestoredEvent(Object source, String pageTitle, 
                              String version, 
                              String relPath,
                              String baseUrl, String comment, String author,
                              String blockId, String restoredText, String versionId, 
                              String userName, String language, String authorEmail,
                              String status, String pageId, Integer commentId, String restoredBy, String restoreReason) {
    // restoredText sits between blockId and versionId in this list but is not passed up. The
    // remaining arguments map positionally to CommentEvent's order.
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

    // Restore details stay in this subclass, so restoredText can differ from the base comment
    // text.
    this.restoredText = restoredText;
    this.restoredBy = restoredBy;
    this.restoreReason = restoreReason;
  }

  @Override
  public EventType getType() {
    // Fixed type, whose value is "message-restored".
    return EventType.MESSAGE_RESTORED;
  }

  /**
   * Name of whoever restored the message, as passed in.
   */
  public String getRestoredBy() {
    return restoredBy;
  }

  /**
   * Reason given for the restore, as passed in. A null reason passes through.
   */
  public String getRestoreReason() {
    return restoreReason;
  }

  /**
   * Text of the restored message, kept apart from getCommentText().
   */
  public String getRestoredText() {
    return restoredText;
  }
}
