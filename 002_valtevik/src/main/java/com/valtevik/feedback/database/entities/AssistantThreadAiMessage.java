package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents an AI message in the assistant thread.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "assistant_thread_ai_messages")
public class AssistantThreadAiMessage extends AssistantThreadMessage {
  /**
   * User rating of the AI reply
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "rating", nullable = true)
  private AssistantThreadMessageRating rating;

  /**
   * Whether the message was invalidated.
   */
  @Column(name = "invalidated")
  private Boolean isInvalidated;


  /**
   * Assistant-reported message ID associated with the reply.
   */
  @Column(name = "assistantMessageId", nullable = true)
  private String assistantMessageId;

  /**
   * Unboxes the Boolean field, so a row whose invalidated column is null makes this throw
   * NullPointerException. Such rows need a value.
   */
  @Override
  public boolean getIsInvalidated() {
    return isInvalidated;
  }

  /**
   * Can return null, since the rating column is nullable; the base class NOT_RATED default does
   * not apply here.
   */
  @Override
  public AssistantThreadMessageRating getRating() {
    return rating;
  }
}
