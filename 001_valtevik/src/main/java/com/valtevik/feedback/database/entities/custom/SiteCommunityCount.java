package com.valtevik.feedback.database.entities.custom;

/**
 * Counter community modules by site.
 */
public interface SiteCommunityCount {
  /**
   * Row keyed by site id; getters are matched to query aliases.
   */
  Integer getSiteId();
  Integer getCommunityCount();
}
