package com.valtevik.webhelp.feedback.openai;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.ToString;

/**
 * Settings related to the integration with OpenAI.
 *
 */
@Component
@PropertySource(value = "file:${feedback.home}/config/feedback-openai.properties")
@ToString
public class OpenAISettings {

  	/***
  	 * The list of OpenAI models. 
  	 */
	@Value("${feedback.openai.models}")
	@Getter
    private String[] models;
  	
	/***
	 * The default model from the list of OpenAI models.
	 */
	@Value("${feedback.openai.default.model}")
	@Getter
    private String defaultModel;
}
