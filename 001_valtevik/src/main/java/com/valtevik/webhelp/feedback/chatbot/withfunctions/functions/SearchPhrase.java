/*
 * Jackson-bound argument for a documentation search function call: the required searchPhrase is
 * read from the JSON arguments, and unknown properties are ignored instead of failing.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions.functions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchPhrase {
  @JsonProperty(required = true)
  @JsonPropertyDescription("A phrase to be searched for in the documentation. Use advanced Lucene query syntax.")
  public String searchPhrase;
}
