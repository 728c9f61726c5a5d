package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.feedback.database.entities.Site;

/**
 * A simple site, count pair.
 */
public class SiteCount {
  /**
   * The associated site.
   */
  private Site site;
  /**
   * The count for the site.
   */
  private Long count;
  
  /**
   * StatisticsService never passes a null count; it substitutes 0 first.
   */
  public SiteCount(Site site, Long count) {
    this.site = site;
    this.count = count;
  }

  public Site getSite() {
    return site;
  }

  public Long getCount() {
    return count;
  }
}
