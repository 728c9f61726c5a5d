/*
 * Holds the criteria for filtering comments: a date, a state, a version, a list of text filter
 * options and a text, each with a plain getter and setter.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.Pattern;

import java.util.List;

public class CommentFilterDTO {
	public static final String ALL_VERSIONS_FILTER_OPTION = "All versions";
	
	private Long selectedDate;
	@Pattern(regexp = "new|approved|rejected|deleted|all")
	private String selectedState;
	private String selectedVersion;
	private List<String> textFilterOptions;
	private String text;
	
	 public Long getSelectedDate() {
		    return selectedDate;
		}

		public String getSelectedState() {
		    return selectedState;
		}

		public String getSelectedVersion() {
		    return selectedVersion;
		}

		public List<String> getTextFilterOptions() {
		    return textFilterOptions;
		}

		public String getText() {
		    return text;
		}

		public void setSelectedDate(Long selectedDate) {
		    this.selectedDate = selectedDate;
		}

		public void setSelectedState(String selectedState) {
		    this.selectedState = selectedState;
		}

		public void setSelectedVersion(String selectedVersion) {
		    this.selectedVersion = selectedVersion;
		}

		public void setTextFilterOptions(List<String> textFilterOptions) {
		    this.textFilterOptions = textFilterOptions;
		}

		public void setText(String text) {
		    this.text = text;
		}

	
	public CommentFilterDTO() {
	}
	
	public CommentFilterDTO(Long selectedDate, String selectedState, String selectedVersion,
			List<String> textFilterOptions, String text) {
		super();
		this.selectedDate = selectedDate;
		this.selectedState = selectedState;
		this.selectedVersion = selectedVersion;
		// The list is stored by reference, so later changes the caller makes to it show in this
		// DTO.
		this.textFilterOptions = textFilterOptions;
		this.text = text;
	}
}
