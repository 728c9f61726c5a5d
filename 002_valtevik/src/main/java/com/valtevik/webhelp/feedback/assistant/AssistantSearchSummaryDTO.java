/*
 * Holds one assistant search summary: its version and chatbot ids plus three status flags; Lombok
 * generates accessors and both constructors.
 */
package com.valtevik.webhelp.feedback.assistant;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Component
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AssistantSearchSummaryDTO {
  private Integer versionId;
  private String chatbotId;
  private boolean error;
  private boolean invalidated;
  private boolean continuedInChat;
}
