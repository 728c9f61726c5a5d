package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.webhelp.feedback.analytics.SiteStatisticsDTO;

import java.util.List;

/**
 * Per-site statistics for one owner plus their sums. A total is null when no site reported a value
 * for that metric, which happens when the metric is inactive or every site has no versions.
 */
public class SiteTotals {
  /**
   * The site statistics information for all sites.
   */
  private List<SiteStatisticsDTO> sites;

  /**
   * The total count of pageviews for all sites.
   */
  private Long pageViews;

  /**
   * The total count of comments for all sites.
   */
  private Long comments;
  
  /**
   * The total count of assistant users for all sites.
   */
  private Long threadUsers;
  
  /**
   * The total count of assistant threads for all sites.
   */
  private Long threads;
  
  /**
   * The total count of assistant search summaries for all sites.
   */
  private Long searchSummaries;
  
  public SiteTotals(List<SiteStatisticsDTO> sites, Long pageViews, Long comments, Long threadUsers, Long threads, Long searchSummaries) {
    this.sites = sites;
    this.pageViews = pageViews;
    this.comments = comments;
    this.threadUsers = threadUsers;
    this.threads = threads;
    this.searchSummaries = searchSummaries;
  }

  public List<SiteStatisticsDTO> getSites() {
    return sites;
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
