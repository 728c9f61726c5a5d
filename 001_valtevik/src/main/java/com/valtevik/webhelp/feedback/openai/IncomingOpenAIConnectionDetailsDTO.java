package com.valtevik.webhelp.feedback.openai;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Object used to get the user's OpenAI connection details for the update and
 * search related requests.
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class IncomingOpenAIConnectionDetailsDTO {

  /**
   * OpenAI API Key;
   */
  @NotBlank
  protected String openAIApiKey;

  /**
   * OpenAI Organization Id
   */
  @Nullable
  protected String openAIOrganizationId;
}
