/*
 * Holds one message pushed to the UI over STOMP. Jackson serializes it through its getters and
 * leaves out null fields, while the two booleans are always written.
 */
package com.valtevik.webhelp.feedback.chatbot.spring.messages;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import lombok.NoArgsConstructor;

/**
 * The no-argument constructor lets a JSON mapper build an instance before it calls the setters.
 */
@NoArgsConstructor
@JsonInclude(value = Include.NON_NULL)
/**
 * Used to send data back to the UI. 
 *
 */
public class OutputUIMessageDTO {
  
  private String content;
  private String type;
  private String id;
  private boolean collapsed;
  private String collapsedMessage;
  /**
   * Defaults to true, so only messages that explicitly set it to false report as invalid.
   */
  private boolean valid = true;
  private String analyzedMessageId;
  
  /**
   * Sets only content, so id and analyzedMessageId stay null and drop out of the JSON.
   */
  public OutputUIMessageDTO(String content) {
    this(null, content);
  }
  
  /**
   * Note the argument order: id comes before content.
   */
  public OutputUIMessageDTO(String id, String content) {
    this(id, content, null);
  }
  
  /**
   * Every other constructor ends here, and type, collapsed and collapsedMessage are left to the
   * setters.
   */
  public OutputUIMessageDTO(String id, String content, String analyzedMessageId) {
    this.id = id;
    this.content = content;
    this.analyzedMessageId = analyzedMessageId;
  }

  public String getContent() {
    return content;
  }

  public String getType() {
    return type;
  }

  public String getId() {
    return id;
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public String getCollapsedMessage() {
    return collapsedMessage;
  }

  public boolean isValid() {
    return valid;
  }

  public String getAnalyzedMessageId() {
    return analyzedMessageId;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }

  public void setCollapsedMessage(String collapsedMessage) {
    this.collapsedMessage = collapsedMessage;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public void setAnalyzedMessageId(String analyzedMessageId) {
    this.analyzedMessageId = analyzedMessageId;
  }
  
  
}
