package com.valtevik.webhelp.feedback.openai;

import jakarta.annotation.Nullable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Response shape for connection details; it reports only whether a key is configured and has no
 * field for the api key.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class OutgoingOpenAIConnectionDetailsDTO {
  /**
   * Stores whether an OpenAI connection is configured or not 
   */
  private boolean openAIConnectionConfigured;
  
  /**
   * The organization api id
   */
  @Nullable
  private String openAIOrganizationId;
  
  /**
   * The chat model name.
   */
  private String chatModel;
}
