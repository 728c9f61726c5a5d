/*
 * Carries the fields for an assistant thread update: version, chatbot, target thread, content,
 * reply type, user, the invalid-message flag and assistant message id.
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
public class UpdateAssistantThreadDTO {
  private Integer versionId;
  private String chatbotId;
  private Integer threadId;
  private String content;
  private AssistantReplyType replyType;
  private Integer userId;
  private Boolean isMessageInvlid;
  private String assistantMessageId;
}
