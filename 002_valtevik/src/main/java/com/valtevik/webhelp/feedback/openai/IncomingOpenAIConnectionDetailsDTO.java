package com.valtevik.webhelp.feedback.openai;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The OpenAI connection details to add to an organization in the system.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class IncomingOpenAIConnectionDetailsDTO {
  /**
   * The api key
   */
  @NotBlank
  protected String openAIApiKey;
  
  /**
   * The organization api id
   */
  @Nullable
  protected String openAIOrganizationId;
}
