package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.upload.FileRequestDTO;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Site information
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
@UniqueSiteName
@PageRatingSettings
public class BaseSiteRequestDTO extends FileRequestDTO {

  /**
   * Site name.
   */
  @NotEmpty
  private String name;

  /**
   * Site description.
   */
  private String description;

  /**
   * The comments moderation option.
   */
  @Pattern(regexp = "all|none")
  @NotEmpty
  private String commentsModeration;

  /**
   * The text added on Add comment button.
   */
  private String addCommentText;

  /**
   * Display the feedback link.
   */
  private boolean displayLink;

  /**
   * Whether comments on block-level elements are allowed.
   */
  private boolean allowBlockLevelComments;

  /**
   * Whether the current block element is highlighted.
   */
  private boolean highlightCurrentBlockElement;
  
  /**
   * Whether to allow page ratings collection.
   */
  private Boolean allowPageRatings;
  
  /**
   * The question to display to visitors on the page rating component.
   */
  private String pageRatingsQuestionText;
  
  /**
   * The text to display for the positive option label of the page rating component.
   */
  private String pageRatingsPositiveOptionText;
  
  /**
   * The text to display for the negative option label of the page rating component.
   */
  private String pageRatingsNegativeOptionText;
  
  /**
   * The mode to display the page rating options: `text` or `icons`.
   */
  @Pattern(regexp = "text|icons")
  @NotEmpty
  private String answersMode;
  
  /** 
   * Whether the users should give feedback after choosing a negative rating.
   */
  private Boolean addFeedbackForNegativeRating = true;
  
  /**
   * The title for the whole feedback component.
   */
  private String feedbackComponentTitleText;
  
  /**
   * The text in the feedback privacy note.
   */
  private String feedbackPrivacyNoteText;
  
  /**
   * The text from the first feedback option checkbox.
   */
  private String feedbackOption1Text;
  
  /**
   * The text from the second feedback option checkbox.
   */
  private String feedbackOption2Text;
  
  /**
   * The text from the third feedback option checkbox.
   */
  private String feedbackOption3Text;
  
  /**
   * The text from the fourth feedback option checkbox.
   */
  private String feedbackOption4Text;
  
  /**
   * The text from the fifth feedback option checkbox.
   */
  private String feedbackOption5Text;
  
  /**
   * The feedback form placeholder.
   */
  private String feedbackFormPlaceholderText;
  
  /**
   * The label of the send feedback button.
   */
  private String feedbackSendButtonText;
  
  /**
   * The label of the contact by email checkbox.
   */
  private String feedbackContactByEmailText;
}
