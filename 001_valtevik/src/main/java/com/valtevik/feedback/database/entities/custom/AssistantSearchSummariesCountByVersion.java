package com.valtevik.feedback.database.entities.custom;

/**
 * Counter values for assistant search summaries.
 */
public interface AssistantSearchSummariesCountByVersion {
  /**
   * Spring Data fills these getters from query columns with matching aliases.
   */
  Integer getVersionId();
  Long getAssistantSearchSummariesCount();
}
