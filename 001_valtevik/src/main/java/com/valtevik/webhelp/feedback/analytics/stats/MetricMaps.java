/*
 * Holds five metric maps, each keyed by date-range index and version id, for
 * VersionStatisticsCalculator to read. A null map means that metric was not requested, because
 * StatisticsService.buildMetricMaps creates a map only when its metric is active.
 */
package com.valtevik.webhelp.feedback.analytics.stats;

import java.util.Map;

import lombok.Getter;

@Getter
public class MetricMaps {
  /**
   * Page views map.
   */
  private Map<PageVersionKey, Long> pageViews;
  /**
   * Comments map.
   */
  private Map<PageVersionKey, Long> comments;
  /**
   * Assistant users map.
   */
  private Map<PageVersionKey, Long> threadUsers;
  /**
   * Assistant threads map.
   */
  private Map<PageVersionKey, Long> threads;
  /**
   * Assistant search summaries map.
   */
  private Map<PageVersionKey, Long> searchSummaries;
  /**
   * Stores the given map references as they are, so the builder and the readers share the same
   * maps; any argument may be null.
   */
  public MetricMaps(Map<PageVersionKey, Long> pageViews, Map<PageVersionKey, Long> comments,
      Map<PageVersionKey, Long> threadUsers, Map<PageVersionKey, Long> threads,
      Map<PageVersionKey, Long> searchSummaries) {
    super();
    this.pageViews = pageViews;
    this.comments = comments;
    this.threadUsers = threadUsers;
    this.threads = threads;
    this.searchSummaries = searchSummaries;
  }
}
