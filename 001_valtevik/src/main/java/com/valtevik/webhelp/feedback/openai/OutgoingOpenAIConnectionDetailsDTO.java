package com.valtevik.webhelp.feedback.openai;

import jakarta.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Object used to get the user's OpenAI connection information.
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class OutgoingOpenAIConnectionDetailsDTO {

  /**
   * Flag that marks if the OpenAI API Key was set or not.
   */
  private boolean openAIConnectionConfigured;
  
  /**
   * OpenAI Organization Id
   */
  @Nullable
  private String openAIOrganizationId;
  
  /**
   * The model used for chat assistance.
   */
  private String chatModel;
}
