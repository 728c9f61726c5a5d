/*
 * Assistant thread statistics for one version: thread and user counts, reply and token averages,
 * error totals and reply rating counts, each read from the same-named query column.
 */
package com.valtevik.feedback.database.entities.custom;

public interface AssistantThreadsStatistics {
  public Long getDay();
  public String getVersion();
  public Long getAssistantThreadsNo();
  /**
   * Primitive return types here, unlike the Long getters, cannot hold a null column value.
   */
  public double getAssistantRepliesAverage();
  public double getUserRepliesAverage();
  public long getThreadsWithErrors();
  public long getTotalTokens();
  public double getTotalTokensAverage();
  public double getThreadsPerUser();
  public Long getAssistantUsersNo();
  public Long getNotUsefulRepliesNo();
  public Long getUsefulRepliesNo();
  public Long getInaccurateRepliesNo();
}
