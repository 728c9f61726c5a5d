/*
 * A JPA entity storing a response string for a search query and chatbot id, tied to a Version and
 * stamped with the response time; Lombok generates the accessors, both constructors and toString.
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
@Entity(name = "assistant_search_cache")
public class AssistantSearchCache{

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Integer id;

  /**
   * Joins this table's versionId column to the versionId column of Version's table, so many search
   * rows can point at one Version.
   */
  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  private Version version;

  /**
   * These columns are declared not null, so persisting an instance with any of them left null
   * fails.
   */
  @Column(name = "chatbotId", nullable = false)
  private String chatbotId;
  
  @Column(name = "searchQuery", nullable = false)
  private String searchQuery;

  @Column(name = "response", nullable = false)
  private String response;

  @Column(name = "responseTimestamp", nullable = false)
  private Long responseTimestamp;
}
