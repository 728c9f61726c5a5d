/*
 * Entity holding an organization's OpenAI settings: API key, OpenAI organization id and chat model
 * name, buildable through the Lombok builder.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@Entity(name = "openai_connection_details")
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class OpenAIConnectionDetails {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  /**
   * A plain integer column, not a mapped relation, so lookups by organization must filter on this
   * value.
   */
  private Integer organizationId;
  private String openAIApiKey;
  private String openAIOrganizationId;
  private String chatModel;
}
