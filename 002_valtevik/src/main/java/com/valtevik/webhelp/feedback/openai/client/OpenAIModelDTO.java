package com.valtevik.webhelp.feedback.openai.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A model in the list that the OpenAI API answers to GET /v1/models.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenAIModelDTO {
  private String id;
}
