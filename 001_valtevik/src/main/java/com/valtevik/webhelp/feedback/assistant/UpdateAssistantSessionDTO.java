/*
 * Lombok data holder for an assistant session update, keyed by version and chatbot id; @Component
 * also makes Spring manage a bean of it.
 */
package com.valtevik.webhelp.feedback.assistant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.stereotype.Component;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Component
public class UpdateAssistantSessionDTO {

  private Integer versionId;

  private String chatbotId;

  private ReplyType replyType;

  private AssistantSessionType sessionType;
  
  private Integer userId;
}
