/*
 * Comment event for an approved message: it adds the message id, text and author to the thread and
 * page details kept by CommentEvent, and reports MESSAGE_APPROVED.
 */
package com.valtevik.webhelp.feedback.events;

public class MessageApprovedEvent extends CommentEvent {
  private Integer messageId;
  private String messageText;
  private String messageAuthor;
  
  public MessageApprovedEvent(Object source, String siteId, String siteName, String versionId, String versionName,
      String locale, String userName, String userId, String action, String timestamp, String url, String owner,
      String sitePageId, String sitePageTitle, Integer threadId, Integer messageId, String messageText,
      String messageAuthor) {
    // The superclass takes these values in a different order from this constructor's parameters;
    // for example, owner, sitePageTitle and url come right after versionName. Keep the mapping in
    // step when either signature changes.
    super(source, siteId, siteName, versionId, versionName, owner, sitePageTitle, url, threadId, sitePageId, locale,
        userName, userId, action, timestamp);
    this.messageId = messageId;
    this.messageText = messageText;
    this.messageAuthor = messageAuthor;
  }
  
  @Override
  public EventType getType() {
    return EventType.MESSAGE_APPROVED;
  }
  
  public Integer getMessageId() {
    return messageId;
  }
  
  public String getMessageText() {
    return messageText;
  }
  
  public String getMessageAuthor() {
    return messageAuthor;
  }
}
