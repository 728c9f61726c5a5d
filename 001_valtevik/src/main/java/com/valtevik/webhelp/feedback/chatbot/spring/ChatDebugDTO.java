package com.valtevik.webhelp.feedback.chatbot.spring;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The transcript of a chat, for debugging.
 */
@Getter
@AllArgsConstructor
public class ChatDebugDTO {
  private String transcript;
}
