/*
 * Per-version search summary statistics row; Spring Data maps each getter to the same-named column
 * alias of a native query.
 */
package com.valtevik.feedback.database.entities.custom;

public interface AssistantSearchSummariesStatistics {
  public Long getDay();
  public String getVersion();
  public Long getAssistantSearchSummariesNo();
  public long getSearchSummariesWithResult();
  public long getSearchSummariesContinuedInChat();
  public double getTotalTokensAverage();
  public Long getTotalTokens();
}
