/*
 * Request body for creating connection details: the inherited API key and organization id, plus a
 * chat model.
 */
package com.valtevik.webhelp.feedback.openai;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class OpenAIDetailsDTO extends IncomingOpenAIConnectionDetailsDTO {

  /**
   * Carries no validation constraint, so it may arrive null or blank.
   */
  protected String chatModel;
  
}
