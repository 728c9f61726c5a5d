/*
 * Carries the version, chatbot, reply type, session type and user identifiers for an assistant
 * session update, with Lombok-generated accessors and both constructors.
 */
package com.valtevik.webhelp.feedback.assistant;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Component
@AllArgsConstructor
@NoArgsConstructor
public class UpdateAssistantSessionDTO {
  private Integer versionId;
  private String chatbotId;
  private AssistantReplyType replyType;
  private SessionType sessionType;
  private Integer userId;
}
