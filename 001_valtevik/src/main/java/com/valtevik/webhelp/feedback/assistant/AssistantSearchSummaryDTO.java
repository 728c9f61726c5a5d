/*
 * Holds a summary of an assistant search: the version and chatbot it concerns, plus error,
 * invalidation and chat-continuation flags, with Lombok-generated accessors and constructors.
 */
package com.valtevik.webhelp.feedback.assistant;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Component
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssistantSearchSummaryDTO {
  private Integer versionId;
  private String chatbotId;
  /**
   * These primitive flags default to false when the object is built with the no-argument
   * constructor.
   */
  private boolean error;
  private boolean invalidated;
  private boolean continuedInChat;
}
