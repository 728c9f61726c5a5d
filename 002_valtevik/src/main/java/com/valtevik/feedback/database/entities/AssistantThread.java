package com.valtevik.feedback.database.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an assistant thread. 
 * An assistant thread is a collection of messages exchanged between the user and the assistant.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity(name = "assistant_threads")
public class AssistantThread {
/**
 *   Unique identifier for this assistant thread.
 */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "threadId")
  private Integer threadId;

  /**
   *  Version of the documentation under which the assistant thread was initiated.
   */
  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  private Version version;

  /**
   * Day on which this assistant thread started.
   */
  private Long day;
  
  /**
   * Identifier for the chatbot used in this assistant thread. 
   */
  private String chatbotId;

  /**
   * Number of replies received from the assistant in this assistant thread.
   */
  private Short assistantRepliesNo;

  /**
   * Number of replies sent by the user in this assistant thread.
   */
  private Short userRepliesNo;

  /**
   * Number of replies in this thread that contained an error.
   */
  private Short errorRepliesNo;

  /**
   * Total number of AI tokens used for this assistant thread. 
   */
  private Long noOfTokens;

  /**
   * The ID of the user that this assistant thread belongs to.
   */
  private Integer userId;

  /**
   * The owning side is AssistantThreadMessage.thread, so a message added here is linked only once
   * its thread is also set. Cascade ALL saves and deletes messages with the thread, and
   * orphanRemoval deletes any message removed from this list. The initializer keeps the
   * no-argument constructor from leaving it null.
   */
  @OneToMany(mappedBy = "thread", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<AssistantThreadMessage> messages = new ArrayList<>();

}
