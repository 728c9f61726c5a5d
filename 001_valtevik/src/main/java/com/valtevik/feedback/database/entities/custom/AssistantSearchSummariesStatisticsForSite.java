/*
 * Per-site search summary statistics row, mapped by column alias from a native query that groups
 * summaries by site.
 */
package com.valtevik.feedback.database.entities.custom;

public interface AssistantSearchSummariesStatisticsForSite {
  public String getSite();
  public Long getAssistantSearchSummariesNo();
  public Long getSearchSummariesWithResult();
  public Long getSearchSummariesContinuedInChat();
  public Double getTotalTokensAverage();
  public Long getTotalTokens();
}
