package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.webhelp.feedback.analytics.VersionStatisticsDTO;

import java.util.List;

/**
 * Per-version statistics plus their sums for one group index. A total is null when no version
 * supplied a value for that metric, either because the metric was not computed or because there
 * were no versions.
 */
public class VersionTotals {
  /**
   * The version statistics information for all versions.
   */
  private List<VersionStatisticsDTO> versions;

  /**
   * The total count of pageviews for all versions.
   */
  private Long pageViews;

  /**
   * The total count of comments for all versions.
   */
  private Long comments;
  
  /**
   * The total count of assistant users for all versions.
   */
  private Long threadUsers;
  
  /**
   * The total count of assistant threads for all versions.
   */
  private Long threads;
  
  /**
   * The total count of assistant search summaries for all versions.
   */
  private Long searchSummaries;
  
  /**
   * The list is kept as passed, not copied.
   */
  public VersionTotals(List<VersionStatisticsDTO> versions, Long pageViews, Long comments, Long threadUsers, Long threads, Long searchSummaries) {
    this.versions = versions;
    this.pageViews = pageViews;
    this.comments = comments;
    this.threadUsers = threadUsers;
    this.threads = threads;
    this.searchSummaries = searchSummaries;
  }

  public List<VersionStatisticsDTO> getVersions() {
    return versions;
  }

  public Long getPageViews() {
    return pageViews;
  }

  public Long getComments() {
    return comments;
  }

  public Long getThreadUsers() {
    return threadUsers;
  }

  public Long getThreads() {
    return threads;
  }

  public Long getSearchSummaries() {
    return searchSummaries;
  }
}
