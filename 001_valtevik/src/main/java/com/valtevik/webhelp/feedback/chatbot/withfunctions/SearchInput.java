package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.List;

import lombok.Data;

/**
 * A class that contains the parameters for a search operation, including the original user reply 
 * and a list of refined queries to use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data

public class SearchInput {

	/**
	 * <p><b>Description:</b> Contains the user's unaltered reply. This field is useful for determining 
	 * which of the search results best matches the user's reply.</p>
	 * <b>Type:</b> String
	 */
	@JsonPropertyDescription("The user's unaltered reply. This is useful when determining which of the search results best matches the user's reply.")
	private String originalUserReply;

	/**
	 * <p><b>Description:</b> A series of 3-5 diverse Lucene queries that 
	 * 	emulate human search behavior to find specific information, using 
	 * 	varied wording, synonyms and different query structures.</p>
	 * <p><b>Type:</b> List of String</p>
	 */
	@JsonPropertyDescription("A series of 3-5 diverse Lucene queries to find specific information by emulating "
			+ "human search behavior. Use varied wording, synonyms, and different query structures for precision. "
			+ "Incorporate Lucene syntax, such as `AND`, `OR`, `+`, `-`, wildcards, and boosting where appropriate. "
			+ "Aim to refine results iteratively, considering how a user might adjust their queries based on initial findings.")
	private List<String> queries;

	
	
	/**
	 * <p><b>Description:</b> Default constructor.</p>
	 */
	public SearchInput() {
	}
	

}
