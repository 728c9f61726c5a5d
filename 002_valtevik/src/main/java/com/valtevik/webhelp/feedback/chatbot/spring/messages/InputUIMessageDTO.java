/*
 * Holds one text message from the UI; SearchSummaryChat wraps each search query in one before
 * responding.
 */
package com.valtevik.webhelp.feedback.chatbot.spring.messages;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Message received from UI.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class InputUIMessageDTO {
  /**
   * Set to the query string exactly as passed to replyToQuery.
   */
  private String content;

}
