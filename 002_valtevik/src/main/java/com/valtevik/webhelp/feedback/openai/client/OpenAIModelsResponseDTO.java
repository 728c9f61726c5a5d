package com.valtevik.webhelp.feedback.openai.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The list of models that the OpenAI API answers to GET /v1/models.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenAIModelsResponseDTO {
  private List<OpenAIModelDTO> data;
}
