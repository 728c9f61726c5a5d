package com.valtevik.webhelp.feedback.openai;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Object used to get the user's OpenAI connection details for the update and
 * search related requests.
 *
 */
@Getter
@ToString
public class SearchOpenAIConnectionDetailsDTO extends IncomingOpenAIConnectionDetailsDTO {

	/**
	 * The OpenAI identifier of the current user
	 */
	private String openAIUserIdentifier;

	/**
	 * Builder sits on this constructor, so the builder method is spelled openAIUserIndetifier,
	 * like the parameter.
	 */
	@Builder
	public SearchOpenAIConnectionDetailsDTO(String openAIApiKey, String openAIOrganizationId,
			String openAIUserIndetifier) {
		super(openAIApiKey, openAIOrganizationId);
		this.openAIUserIdentifier = openAIUserIndetifier;
	}

	public SearchOpenAIConnectionDetailsDTO() {
	}

}
