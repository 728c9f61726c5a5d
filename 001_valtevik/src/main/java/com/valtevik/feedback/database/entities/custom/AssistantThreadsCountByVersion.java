package com.valtevik.feedback.database.entities.custom;

/**
 * Counter values for assistant threads.
 */
public interface AssistantThreadsCountByVersion {
  /**
   * Getter names must match the column aliases of the backing query.
   */
  Integer getVersionId();
  Long getAssistantThreadsCount();
}
