/*
 * Per-site counterpart of the version thread statistics, adding a total assistant reply count;
 * every getter returns a wrapper or String type, so a column without a value comes back as null.
 */
package com.valtevik.feedback.database.entities.custom;

public interface AssistantThreadsStatisticsForSite {
    public String getSite();

    public Long getAssistantThreadsNo();

    public Double getAssistantRepliesAverage();

    public Double getUserRepliesAverage();

    public Long getThreadsWithErrors();

    public Long getTotalTokens();

    public Double getTotalTokensAverage();

    public Double getThreadsPerUser();

    public Long getAssistantUsersNo();

    public Long getNotUsefulRepliesNo();

    public Long getUsefulRepliesNo();

    public Long getInaccurateRepliesNo();

    public Long getAssistantRepliesNo();
}
