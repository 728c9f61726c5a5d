/*
 * Holds the settings for one site: display texts, moderation and answer modes, page rating and
 * feedback form texts, and on/off flags with defaults set in the field initializers. Lombok
 * generates the accessors and both constructors, while identity is defined by siteId alone.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "sites")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Site {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer siteId;
	
	private String name;
	
	private String description;
	
	/**
	 * The column name differs from the field name, so JPQL queries use commentsModeration while
	 * native SQL uses the column name.
	 */
	@Column(name = "commentsModerationPolicy")
	private String commentsModeration;
	
	@Column(name = "allowAnonymousUser")
	private Boolean allowAnonymous = false;
	
	/**
	 * These initial values apply only with the no-argument constructor; the all-arguments
	 * constructor assigns whatever it is given, including null.
	 */
	private Boolean isDisabled = false;
	
	private Boolean isDeleted = false;
	
	private String logo;
	
	private String addCommentText;
	
	private Boolean displayLink = true;
	
	private Integer organizationId;
	
	private Boolean allowBlockLevelComments = true;
	
	private Boolean highlightCurrentBlockElement = false;
	
	private Boolean allowPageRatings = true;
	
	private String pageRatingsQuestionText;
	private String pageRatingsPositiveOptionText;
	private String pageRatingsNegativeOptionText;
	
	private String answersMode;
	
	private Boolean addFeedbackForNegativeRating = true;
	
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

	/**
	 * Uses only siteId: 31 * 1 + siteId.hashCode(), e.g. 36 for id 5, or 31 when the id is null,
	 * which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((siteId == null) ? 0 : siteId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Site other = (Site) obj;
		// Two sites with null siteId compare equal, whatever their other fields hold.
		if (siteId == null) {
			if (other.siteId != null)
				return false;
		} else if (!siteId.equals(other.siteId))
			return false;
		return true;
	}
}
