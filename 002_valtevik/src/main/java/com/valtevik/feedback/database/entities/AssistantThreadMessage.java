package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents an assistant thread message. 
 * An assistant thread message is a single message in an assistant thread.
 * 
 * Subclasses add the data specific to a kind of message, stored in joined tables.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "assistant_thread_all_messages")
@Inheritance(strategy = InheritanceType.JOINED)
public class AssistantThreadMessage {
  /**
   * Unique identifier for this assistant thread message.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /**
   * The assistant thread that this message belongs to.
   */
  @ManyToOne
  @JoinColumn(name = "threadId", referencedColumnName = "threadId")
  private AssistantThread thread;

  /**
   * The content of this assistant thread message.
   */
  private String content;

  /**
   * The owner of this assistant thread message. This determines whether the message
   * is from the user or from the assistant.
   */
  @Enumerated(EnumType.STRING)
  private AssistantThreadMessageOwner owner;

  /**
   * The position of this assistant thread message in the assistant thread.
   */
  private Integer position;

  /**
   * Timestamp of the moment this assistant thread message was sent or received.
   */
  private Long date;

  /**
   * Base messages are never invalidated, and AssistantThreadAiMessage overrides this with its
   * stored flag. Callers can ask any message without checking its type, because JOINED inheritance
   * loads each row as its concrete subclass.
   */
  public boolean getIsInvalidated() {
    return false;
  }

  /**
   * Base messages always report NOT_RATED, never null. The AI subclass returns its stored rating
   * instead, which may be null.
   */
  public AssistantThreadMessageRating getRating() {
    return AssistantThreadMessageRating.NOT_RATED;
  }
}
