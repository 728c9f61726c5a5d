/*
 * A JPA entity that records a day value, chatbot id, three outcome flags and a token count under a
 * Version; Lombok generates the accessors, both constructors and toString.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Entity(name = "assistant_search_summaries")
public class AssistantSearchSummary{

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Integer id;

  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  private Version version;

  @Column(name = "day", nullable = false)
  private Long day;

  @Column(name = "chatbotId", nullable = false)
  private String chatbotId;
  
  /**
   * The three flags are primitive booleans, so they default to false and can never be null in
   * Java, even though their columns are not declared not null.
   */
  @Column(name = "error")
  private boolean error;

  @Column(name = "invalidated")
  private boolean invalidated;

  @Column(name = "continuedInChat")
  private boolean continuedInChat;

  /**
   * A Long wrapper behind a not-null column, so it must be set before persisting; the no-argument
   * constructor leaves it null.
   */
  @Column(name = "noOfTokens", nullable = false)
  private Long noOfTokens;
}
