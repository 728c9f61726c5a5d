/*
 * Carries one message's text from the UI, or from askSearchQuery, to sendMessage.
 */
package com.valtevik.webhelp.feedback.chatbot.spring.messages;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class InputUIMessageDTO {
  
  private String content;
}
