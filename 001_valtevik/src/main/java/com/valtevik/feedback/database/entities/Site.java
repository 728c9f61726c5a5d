/*
 * Maps one row of the sites table to a JPA entity holding a documentation site's settings: its
 * organization, moderation and anonymity flags, the add-comment link, block-level comment
 * behaviour, page-rating texts, and the feedback form's title, privacy note, five option texts,
 * placeholder, send-button and email-contact texts. Instances come from the no-argument
 * constructor, which keeps the field defaults, or from the all-fields constructor, which
 * overwrites every field, defaults included. Plain getters and setters do the rest. Equality and
 * hashing rest on siteId alone, which the database assigns on insert.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * The entity name "sites" also serves as the table name, because no table is named separately. Two
 * fields map to columns whose names differ from the field names: commentsModeration and
 * allowAnonymous.
 */
@Entity(name = "sites")
public class Site {

  /**
   * Site id.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer siteId;

  /**
   * Site name.
   */
  private String name;

  /**
   * Site description.
   */
  private String description;

  /**
   * Comments moderation.
   */
  @Column(name = "commentsModerationPolicy")
  private String commentsModeration;

  /**
   * Allow anonymous authors.
   */
  @Column(name = "allowAnonymousUser")
  private Boolean allowAnonymous = Boolean.FALSE;

  /**
   * Disabled.
   */
  private Boolean isDisabled = Boolean.FALSE;

  /**
   * Deleted site.
   */

  private Boolean isDeleted = Boolean.FALSE;

  /**
   * Logo.
   */
  private String logo;

  /**
   * Add Comment text  
   */
  private String addCommentText;
  /**
   * Display 'Add comment' link or not.
   */
  private Boolean displayLink = Boolean.TRUE;

  /**
   * Organization id the site belongs to.
   */
  private Integer organizationId;
  
  /**
   * Allow comments at block level.
   */
  private Boolean allowBlockLevelComments = Boolean.TRUE;
  
  /**
   * Highlight the current block element. 
   */
  private Boolean highlightCurrentBlockElement = Boolean.FALSE;
  
  /**
   * Allow page ratings section.
   */
  private Boolean allowPageRatings = Boolean.TRUE;
  
  /**
   * The question text used to ask if the documentation page was helpful.
   */
  private String pageRatingsQuestionText;
  
  /**
   * Text for the positive option used to evaluate the page.
   */
  private String pageRatingsPositiveOptionText;
  
  /**
   * Text for the negative option used to evaluate the page.
   */
  private String pageRatingsNegativeOptionText;
  
  
  /**
   * The type of answers included in the addon.
   */
  private String answersMode;
  
  
  /**
   * Add a feedback option for negative ratings.
   */
  private Boolean addFeedbackForNegativeRating = Boolean.TRUE;
  
  /**
   * The text content used as feedback component title.
   */
  private String feedbackComponentTitleText;
  
  /**
   * The text for the short privacy note contained in the feedback form.
   */
  private String feedbackPrivacyNoteText;
  
  /**
   * The first option for feedback.
   */
  private String feedbackOption1Text;
  
  /**
   * The second option for feedback.
   */
  private String feedbackOption2Text;
  
  /**
   * The third option for feedback.
   */
  private String feedbackOption3Text;
  
  /**
   * The fourth option for feedback.
   */
  private String feedbackOption4Text;
  
  /**
   * The fifth option for feedback.
   */
  private String feedbackOption5Text;
  
  /**
   * The placeholder text used in the feedback form.
   */
  private String feedbackFormPlaceholderText;
  
  /**
   * The text for the send button of the feedback form.
   */
  private String feedbackSendButtonText;
  
  /**
   * The text for the contact by email field.
   */
  private String feedbackContactByEmailText;

  /**
   * Hashes only siteId, so it agrees with equals. A Site put into a hash-based set or map before
   * it has an id is filed under the hash of a null id, and that hash changes once the id is
   * assigned on insert or by setSiteId.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Integer.hashCode is the int value itself, so result = 31 * 1 + siteId. For example, siteId 7
    // gives 38, and a null siteId gives 31.
    result = prime * result + ((siteId == null) ? 0 : siteId.hashCode());
    return result;
  }

  /**
   * Two Sites are equal when they have the same runtime class and the same siteId; every other
   * setting is ignored.
   */
  @Override
  public boolean equals(Object obj) {
    // The same reference returns true before any field is read.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // This uses an exact class match rather than instanceof, so an instance of a subclass is never
    // equal to a plain Site, even with the same siteId.
    if (getClass() != obj.getClass())
      return false;
    Site other = (Site) obj;
    // Two Sites whose siteId are both null count as equal, so two unsaved sites compare equal
    // whatever their names or settings.
    if (siteId == null) {
      if (other.siteId != null)
        return false;
    } else if (!siteId.equals(other.siteId))
      return false;
    // Reached only when both ids are null or Integer.equals found them equal.
    return true;
  }



  /**
   * Null until the database assigns the identity value on insert, unless a caller set it through
   * setSiteId or the all-fields constructor.
   */
  public Integer getSiteId() {
    return siteId;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Read from and written to the commentsModerationPolicy column, not a column named after the
   * field.
   */
  public String getCommentsModeration() {
    return commentsModeration;
  }

  /**
   * Backed by the allowAnonymousUser column. It is false for a Site made by the no-argument
   * constructor, but can be null if null was passed to the setter or the all-fields constructor,
   * so unboxing it needs a null check.
   */
  public Boolean getAllowAnonymous() {
    return allowAnonymous;
  }

  /**
   * Defaults to false on a new Site. Like every Boolean getter here, it returns the boxed value as
   * stored, which can be null.
   */
  public Boolean getIsDisabled() {
    return isDisabled;
  }

  public Boolean getIsDeleted() {
    return isDeleted;
  }

  public String getLogo() {
    return logo;
  }

  public String getAddCommentText() {
    return addCommentText;
  }

  /**
   * Defaults to true on a Site made by the no-argument constructor.
   */
  public Boolean getDisplayLink() {
    return displayLink;
  }
  
  public Integer getOrganizationId() {
    return organizationId;
  }

  /**
   * Defaults to true; highlightCurrentBlockElement, by contrast, defaults to false.
   */
  public Boolean getAllowBlockLevelComments() {
    return allowBlockLevelComments;
  }

  public Boolean getHighlightCurrentBlockElement() {
    return highlightCurrentBlockElement;
  }

  
  /**
   * Defaults to true, as does addFeedbackForNegativeRating.
   */
  public Boolean getAllowPageRatings() {
    return allowPageRatings;
  }

  public String getPageRatingsQuestionText() {
    return pageRatingsQuestionText;
  }

  public String getPageRatingsPositiveOptionText() {
    return pageRatingsPositiveOptionText;
  }

  public String getPageRatingsNegativeOptionText() {
    return pageRatingsNegativeOptionText;
  }

  public String getAnswersMode() {
    return answersMode;
  }

  /**
   * Defaults to true on a Site made by the no-argument constructor.
   */
  public Boolean getAddFeedbackForNegativeRating() {
    return addFeedbackForNegativeRating;
  }

  public String getFeedbackComponentTitleText() {
    return feedbackComponentTitleText;
  }

  public String getFeedbackPrivacyNoteText() {
    return feedbackPrivacyNoteText;
  }

  public String getFeedbackOption1Text() {
    return feedbackOption1Text;
  }

  public String getFeedbackOption2Text() {
    return feedbackOption2Text;
  }

  public String getFeedbackOption3Text() {
    return feedbackOption3Text;
  }

  public String getFeedbackOption4Text() {
    return feedbackOption4Text;
  }

  public String getFeedbackOption5Text() {
    return feedbackOption5Text;
  }

  public String getFeedbackFormPlaceholderText() {
    return feedbackFormPlaceholderText;
  }

  public String getFeedbackSendButtonText() {
    return feedbackSendButtonText;
  }

  public String getFeedbackContactByEmailText() {
    return feedbackContactByEmailText;
  }

  /**
   * Changes the only value that equals and hashCode read, so calling it on a Site already held in
   * a hash-based collection moves it to a different hash.
   */
  public void setSiteId(Integer siteId) {
    this.siteId = siteId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCommentsModeration(String commentsModeration) {
    this.commentsModeration = commentsModeration;
  }

  /**
   * Accepts null, which replaces the false default, and getAllowAnonymous then returns null.
   */
  public void setAllowAnonymous(Boolean allowAnonymous) {
    this.allowAnonymous = allowAnonymous;
  }

  public void setIsDisabled(Boolean isDisabled) {
    this.isDisabled = isDisabled;
  }

  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public void setAddCommentText(String addCommentText) {
    this.addCommentText = addCommentText;
  }

  public void setDisplayLink(Boolean displayLink) {
    this.displayLink = displayLink;
  }
  
  public void setOrganizationId(Integer organizationId) {
    this.organizationId = organizationId;
  }

  public void setAllowBlockLevelComments(Boolean allowBlockLevelComments) {
    this.allowBlockLevelComments = allowBlockLevelComments;
  }

  public void setHighlightCurrentBlockElement(Boolean highlightCurrentBlockElement) {
    this.highlightCurrentBlockElement = highlightCurrentBlockElement;
  }


  public void setAllowPageRatings(Boolean allowPageRatings) {
    this.allowPageRatings = allowPageRatings;
  }

  public void setPageRatingsQuestionText(String pageRatingsQuestionText) {
    this.pageRatingsQuestionText = pageRatingsQuestionText;
  }

  public void setPageRatingsPositiveOptionText(String pageRatingsPositiveOptionText) {
    this.pageRatingsPositiveOptionText = pageRatingsPositiveOptionText;
  }

  public void setPageRatingsNegativeOptionText(String pageRatingsNegativeOptionText) {
    this.pageRatingsNegativeOptionText = pageRatingsNegativeOptionText;
  }

  public void setAnswersMode(String answersMode) {
    this.answersMode = answersMode;
  }

  public void setAddFeedbackForNegativeRating(Boolean addFeedbackForNegativeRating) {
    this.addFeedbackForNegativeRating = addFeedbackForNegativeRating;
  }

  public void setFeedbackComponentTitleText(String feedbackComponentTitleText) {
    this.feedbackComponentTitleText = feedbackComponentTitleText;
  }

  public void setFeedbackPrivacyNoteText(String feedbackPrivacyNoteText) {
    this.feedbackPrivacyNoteText = feedbackPrivacyNoteText;
  }

  public void setFeedbackOption1Text(String feedbackOption1Text) {
    this.feedbackOption1Text = feedbackOption1Text;
  }

  public void setFeedbackOption2Text(String feedbackOption2Text) {
    this.feedbackOption2Text = feedbackOption2Text;
  }

  public void setFeedbackOption3Text(String feedbackOption3Text) {
    this.feedbackOption3Text = feedbackOption3Text;
  }

  public void setFeedbackOption4Text(String feedbackOption4Text) {
    this.feedbackOption4Text = feedbackOption4Text;
  }

  public void setFeedbackOption5Text(String feedbackOption5Text) {
    this.feedbackOption5Text = feedbackOption5Text;
  }

  public void setFeedbackFormPlaceholderText(String feedbackFormPlaceholderText) {
    this.feedbackFormPlaceholderText = feedbackFormPlaceholderText;
  }

  public void setFeedbackSendButtonText(String feedbackSendButtonText) {
    this.feedbackSendButtonText = feedbackSendButtonText;
  }

  public void setFeedbackContactByEmailText(String feedbackContactByEmailText) {
    this.feedbackContactByEmailText = feedbackContactByEmailText;
  }

  /**
   * Leaves every field at its declared default: allowAnonymous, isDisabled, isDeleted and
   * highlightCurrentBlockElement are false; displayLink, allowBlockLevelComments, allowPageRatings
   * and addFeedbackForNegativeRating are true; ids and texts are null. JPA needs a no-argument
   * constructor to build instances from rows.
   */
  public Site() {
  }

  /**
   * Assigns each of the 29 parameters to the field of the same name, in declaration order. A Site
   * built this way keeps none of the field defaults, so callers must pass every Boolean they want
   * set.
   */
  public Site(Integer siteId, String name, String description, String commentsModeration, Boolean allowAnonymous,
      Boolean isDisabled, Boolean isDeleted, String logo, String addCommentText, Boolean displayLink,
      Integer organizationId, Boolean allowBlockLevelComments, Boolean highlightCurrentBlockElement, 
      Boolean allowPageRatings, String pageRatingsQuestionText, String pageRatingsPositiveOptionText, 
      String pageRatingsNegativeOptionText, String answersMode, Boolean addFeedbackForNegativeRating, 
      String feedbackComponentTitleText, String feedbackPrivacyNoteText, String feedbackOption1Text, 
      String feedbackOption2Text, String feedbackOption3Text, String feedbackOption4Text, String feedbackOption5Text, 
      String feedbackFormPlaceholderText, String feedbackSendButtonText, String feedbackContactByEmailText) {
    super();
    // Passing a non-null siteId gives the object an identity before it is saved, and equals and
    // hashCode use it at once.
    this.siteId = siteId;
    this.name = name;
    this.description = description;
    this.commentsModeration = commentsModeration;
    // A null here overrides the false initializer, because field initializers run after super()
    // and before this assignment.
    this.allowAnonymous = allowAnonymous;
    this.isDisabled = isDisabled;
    this.isDeleted = isDeleted;
    this.logo = logo;
    this.addCommentText = addCommentText;
    // A null here likewise replaces the true default of displayLink.
    this.displayLink = displayLink;
    this.organizationId = organizationId;
    this.allowBlockLevelComments = allowBlockLevelComments;
    this.highlightCurrentBlockElement = highlightCurrentBlockElement;
    this.allowPageRatings = allowPageRatings;
    this.pageRatingsQuestionText = pageRatingsQuestionText;
    this.pageRatingsPositiveOptionText = pageRatingsPositiveOptionText;
    this.pageRatingsNegativeOptionText = pageRatingsNegativeOptionText;
    this.answersMode = answersMode;
    // A null here replaces the true default of addFeedbackForNegativeRating.
    this.addFeedbackForNegativeRating = addFeedbackForNegativeRating;
    this.feedbackComponentTitleText = feedbackComponentTitleText;
    this.feedbackPrivacyNoteText = feedbackPrivacyNoteText;
    this.feedbackOption1Text = feedbackOption1Text;
    this.feedbackOption2Text = feedbackOption2Text;
    this.feedbackOption3Text = feedbackOption3Text;
    this.feedbackOption4Text = feedbackOption4Text;
    this.feedbackOption5Text = feedbackOption5Text;
    this.feedbackFormPlaceholderText = feedbackFormPlaceholderText;
    this.feedbackSendButtonText = feedbackSendButtonText;
    // The last assignment, so all 29 fields have now been set from the arguments.
    this.feedbackContactByEmailText = feedbackContactByEmailText;
  }
  
  
}
