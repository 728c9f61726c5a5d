/*
 * Reads a JSON object's valid flag into a boolean. Other properties are ignored, and if the flag
 * is missing, the field keeps its default of false.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@ToString
public class IntrospectionResponse {

	@JsonProperty("valid")
    private boolean valid;
}
