package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when the text of the message was edited.
 * 
 * <!DOCTYPE html>
 * <html>
 * <head>
 * <title>Message Edited Event</title>
 * </head>
 * <body>
 * <pre>
 * {
 * "typeOfEvent":"message-edited",
 * 
 * "version":"1",
 * "url":"...",//deprecated, use relPath and baseUrl instead (backwards compatibility)
 * "relPath":"/15.2/page.html",
 * "baseUrl":"...",
 * 
 * "comment":"my comment text",
 * "author":"...",
 * "status":"my comment status-new",
 * "blockID":"b1",
 * "commentId": "115",
 * 
 * "pageId":5,
 * "userName":"...",
 * "versionId":1,
 * "language":"us",
 * 
 * "authorEmail":"...",
 * 
 * "newText":"edited comment" //new comment value
 * }
 * </pre>
 * </body>
 * </html>
 *
 */
public class MessageEditedEvent extends CommentEvent {
  
  /**
   * The new text.
   */
  private String newText;
 
  /**
   * Constructor.
   * 
   * @param source      The source.
   * @param pageTitle   The page title, also passed as the version id.
   * @param userName    The current user.
   * @param language    The language of the page.
   * @param version     The version of the page.
   * @param relPath     The relative path of the page.
   * @param baseUrl     The baseUrl of the project
   * @param status      The status of the comment.
   * @param pageId      The id of the page.
   * @param newText     The new text of the comment message.
   * @param authorEmail The email of the author.
   * @param comment     The comment text.
   * @param blockId     The block id.
   * @param author      The author name.
   * @param commentId   The comment id.
   */
  public MessageEditedEvent(Object source, 
                            String pageTitle,
                            String userName, 
                            String language, 
                            String version, 
                            String relPath,
                            String baseUrl, 
                            String status, 
                            String pageId, 
                            String newText, 
                            String authorEmail,
                            String comment, 
                            String blockId, 
                            String author, 
                            Integer commentId) {
    // Arguments are positional and nearly all Strings, so they must follow CommentEvent's
    // parameter order rather than this constructor's. pageTitle fills both the title and the
    // versionId slots, so getVersionId() returns the page title for this event.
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
            pageTitle, 
            userName,
            language
    );
    // Kept apart from the base comment text, so getCommentText() and getNewText() can hold
    // different values for the same event.
    this.newText = newText;
  }

  @Override
  public EventType getType() {
    // Fixed type, whose value is "message-edited".
    return EventType.MESSAGE_EDITED;
  }
  
  /**
   * @return The new text.
   */
  public String getNewText() {
    return newText;
  }
}
