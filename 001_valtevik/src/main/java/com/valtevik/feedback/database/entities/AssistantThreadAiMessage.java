/*
 * Subclass of AssistantThreadMessage stored in assistant_thread_ai_messages and joined to the
 * parent table by the JOINED strategy. It adds a rating, an invalidated flag and an assistant
 * message id. It overrides the two parent getters that otherwise return fixed values.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Table;

@Entity
@Table(name = "assistant_thread_ai_messages")
public class AssistantThreadAiMessage extends AssistantThreadMessage {

  /**
   * The rating is stored by enum constant name and may be null.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "rating", nullable = true)
  private AssistantThreadMessageRating rating;

  /**
   * The nullable Boolean is read through getIsInvalidated, which never returns null.
   */
  @Column(name = "invalidated")
  private Boolean isInvalidated;

  @Column(name = "assistantMessageId", nullable = true)
  private String assistantMessageId;
  
  @Override
  public boolean getIsInvalidated() {
    // Both null and FALSE yield false, so only an explicit TRUE counts as invalidated.
    return Boolean.TRUE.equals(isInvalidated);
  }

  @Override
  public AssistantThreadMessageRating getRating() {
    // This can return null, unlike the parent, which always returns NOT_RATED.
    return this.rating;
  }

  public String getAssistantMessageId() {
    return assistantMessageId;
  }

  public void setRating(AssistantThreadMessageRating rating) {
    this.rating = rating;
  }

  public void setIsInvalidated(Boolean isInvalidated) {
    this.isInvalidated = isInvalidated;
  }

  public void setAssistantMessageId(String assistantMessageId) {
    this.assistantMessageId = assistantMessageId;
  }
  
  public AssistantThreadAiMessage() {
    super();
  }

  /**
   * Only the subclass fields are set; the thread, content, owner, position and date must still be
   * set through the setters.
   */
  public AssistantThreadAiMessage(AssistantThreadMessageRating rating, Boolean isInvalidated,
      String assistantMessageId) {
    super();
    this.rating = rating;
    this.isInvalidated = isInvalidated;
    this.assistantMessageId = assistantMessageId;
  }
}
