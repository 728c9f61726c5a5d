package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Describes the edits required to this knowledge board.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
public class Edit {

	
	/**
	 * Describes the input of the search.
	 */
	@JsonPropertyDescription("Data used to search the current publication for relevant information related " + 
			"to the user's inquiry. It includes the user's original reply and a set of " +
			"refined search queries, derived from the reply, designed to retrieve precise results " + 
			"from the documentation index.")
	private SearchInput searchInput;

	/**
	 * Indices are 1-based as told to the model, so 1 is the first entry on the board.
	 */
	@JsonPropertyDescription("The series of indices, 1 based, of the items that must be deleted from the knwoledge board.")
	private List<Integer> delete;
	
	/**
	 * Each Replace targets one board entry by index; its description does not give the index base.
	 */
	@JsonPropertyDescription("The series of replacements applied to the scratch board. This is used to summarize or transform some of the items from the knwoledge board.")
	private List<Replace> replace;
	
	/**
	 * Optional like delete and replace; only Replace marks its fields as required.
	 */
	@JsonPropertyDescription("A new piece of information that needs to be added to the knowledge board.")
	private String toAdd;
	
	/**
	 * The no-argument constructor is kept for Jackson deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@ToString
	@Getter
	public static class Replace {
		
		@JsonPropertyDescription("The index of the item from the knowledge board that will have its content replaced.")
		@JsonProperty(required = true)
		Integer topic;
		
		@JsonPropertyDescription("The new content for the item from the knowledge board (can be a summary).")
		@JsonProperty(required = true)
		String summary;

		/**
		 * 	Constructor
		 */
		public Replace() {}

		/**
		 * 	Constructor
		 * 
		 *  @param topic		The index of the item from the knowledge board that will have its content replaced.
		 *  @param summary		The new summary for the item from the knowledge board
		 */
		public Replace(Integer topic, String summary) {
			this.topic = topic;
			this.summary = summary;
		}
	}
}
