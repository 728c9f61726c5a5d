/*
 * Holds a feedback site's settings, page-rating and feedback-form texts, and counters as a
 * Lombok-generated bean, with Jakarta Validation constraints on the editable fields that apply
 * only when validation is run on an instance.
 */
package com.valtevik.webhelp.feedback.site;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SiteDTO {

	private Integer id;
	
	@NotEmpty
  private String name;
	
	@NotEmpty
  private String description;
	
	@Pattern(regexp = "all|none")
	@NotEmpty
  private String commentsModeration;
	
	private boolean allowAnonymous;
	
	private boolean isDisabled;
	
	/**
	 * Dotted numbers with an optional alphabetic last part: "2.1.3" and "1.0.beta" match, while
	 * "v1.0" and "1..2" do not.
	 */
	@Pattern(regexp = "^\\d+(\\.\\d+)*(\\.[a-zA-Z]+)?$")
	@NotEmpty
	private String version;
	
	private List<String> baseURL;
	
	private Integer numberOfVersions;
	
	private Integer numberOfComments;
	
	private int pendingComments;
	
	private OwnershipInformationDTO ownershipInformation;
	
	private String logo;

	// Flag used on an update operation to check if the logo should be updated
	private boolean updateLogo;
	
	private String siteRole;
	
	private String addCommentText;
	
	private boolean displayLink;
	
	private Integer organizationId;
	
	// Settings of WYSIWYG comments
	
	private Boolean allowBlockLevelComments = Boolean.TRUE;
	
	/**
	 * These defaults hold only after the no-args constructor; the all-args constructor overwrites
	 * them with whatever it is passed, null included.
	 */
	private Boolean highlightCurrentBlockElement = Boolean.FALSE;
	
	// Page ratings settings
	
	private Boolean allowPageRatings = Boolean.TRUE;
		
	private String pageRatingsQuestionText;
	
	private String pageRatingsPositiveOptionText;
	
	private String pageRatingsNegativeOptionText;
	
	/**
	 * Only "text" or "icons" pass.
	 */
	@Pattern(regexp = "text|icons")
	@NotEmpty
	private String answersMode;

	private Boolean addFeedbackForNegativeRating = Boolean.TRUE;
	
	private String feedbackComponentTitleText;
	
	private String feedbackPrivacyNoteText;
	
	private String feedbackOption1Text;
	
	private String feedbackOption2Text;
	
	private String feedbackOption3Text;
	
	private String feedbackOption4Text;
	
	private String feedbackOption5Text;
	
	private String feedbackFormPlaceholderText;
	
	private String feedbackSendButtonText;
	
	private String feedbackContactByEmailText;

	private Long numberOfPageViews;

	/**
	 * Replaces the Lombok toString with one that prints only a few identifying and settings
	 * fields.
	 */
	@Override
	public String toString() {
		return "SiteDTO [id=" + id + ", name=" + name + ", description=" + description + ", commentsModeration="
				+ commentsModeration + ", allowAnonymous=" + allowAnonymous + " , organizationId=" + organizationId
				+ ", allowBlockLevelComments=" + allowBlockLevelComments + "]";
	}
}
