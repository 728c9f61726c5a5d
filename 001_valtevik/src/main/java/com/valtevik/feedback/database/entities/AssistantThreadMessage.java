/*
 * Base JPA entity for the messages of an assistant thread, stored in
 * assistant_thread_all_messages. JOINED inheritance keeps subclass columns in their own tables,
 * which are joined to this one by id. Each message holds content, an owner, a position and a date,
 * and links many-to-one to an AssistantThread through threadId. The base getters for the
 * invalidated flag and rating return fixed values, which AssistantThreadAiMessage overrides with
 * stored ones.
 */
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

@Entity
@Table(name = "assistant_thread_all_messages")
@Inheritance(strategy = InheritanceType.JOINED)
public class AssistantThreadMessage {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /**
   * Many messages share one thread through its threadId column.
   */
  @ManyToOne
  @JoinColumn(name = "threadId", referencedColumnName = "threadId")
  private AssistantThread thread;

  private String content;

  /**
   * The owner is stored by constant name, so renaming an AssistantThreadMessageOwner constant
   * would break existing rows.
   */
  @Enumerated(EnumType.STRING)
  private AssistantThreadMessageOwner owner;

  private Integer position;
  private Long date;

  /**
   * This fixed false is what a message of the base type always reports, since this table has no
   * invalidated column.
   */
  public boolean getIsInvalidated() {
    return false;
  }

  /**
   * A message of the base type always reports NOT_RATED, because only the AI subclass stores a
   * rating.
   */
  public AssistantThreadMessageRating getRating() {
    return AssistantThreadMessageRating.NOT_RATED;
  }

  public Integer getId() {
    return id;
  }

  public AssistantThread getThread() {
    return thread;
  }

  public String getContent() {
    return content;
  }

  public AssistantThreadMessageOwner getOwner() {
    return owner;
  }

  public Integer getPosition() {
    return position;
  }

  public Long getDate() {
    return date;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setThread(AssistantThread thread) {
    this.thread = thread;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setOwner(AssistantThreadMessageOwner owner) {
    this.owner = owner;
  }

  public void setPosition(Integer position) {
    this.position = position;
  }

  public void setDate(Long date) {
    this.date = date;
  }

  public AssistantThreadMessage() {
  }

  /**
   * Pass a null id for new messages, because the identity column assigns it on insert.
   */
  public AssistantThreadMessage(Integer id, AssistantThread thread, String content, AssistantThreadMessageOwner owner,
      Integer position, Long date) {
    super();
    this.id = id;
    this.thread = thread;
    this.content = content;
    this.owner = owner;
    this.position = position;
    this.date = date;
  }
}
