package com.valtevik.feedback.database.entities.custom;

/**
 * Counter AI threads by site.
 */
public interface SiteAiThreadsCount {
  /**
   * Row keyed by site id; getters are matched to query aliases.
   */
  Integer getSiteId();
  Integer getAiThreadsCount();
}
