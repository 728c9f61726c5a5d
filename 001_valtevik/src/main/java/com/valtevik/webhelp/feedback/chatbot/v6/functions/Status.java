/*
 * Result that a chat function returns: a single message string, serialized as the required
 * searchStatus property, with unknown properties ignored when it is read back from JSON.
 */
package com.valtevik.webhelp.feedback.chatbot.v6.functions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Status{

	
	@JsonPropertyDescription("A string showing if the search has finished.")
	@JsonProperty(required = true)
	private String searchStatus;


	public Status(String message) {
		this.searchStatus = message;
	}

	public String getSearchStatus() {
		return searchStatus;
	}
	
}
