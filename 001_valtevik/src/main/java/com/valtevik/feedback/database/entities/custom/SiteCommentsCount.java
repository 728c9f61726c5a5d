/*
 * Comment counts for one site, split into resolved, open, reopened and pending; empty() gives an
 * all-zero instance for callers that need a value when a site has no counts.
 */
package com.valtevik.feedback.database.entities.custom;

import java.io.Serializable;

/**
 * The comments count for a site, separated by statuses.
 */
public interface SiteCommentsCount extends Serializable {
  Integer getSiteId();
  
  public Long getResolvedComments();
  public Long getOpenComments();
  public Long getReopenedComments();
  public Long getPendingComments();
  
  /**
   * Each call builds a new anonymous instance whose site ID is 0 and whose counts are all 0L,
   * never null.
   */
  public static SiteCommentsCount empty() {
    return new SiteCommentsCount() {
      // Needed because the anonymous class is Serializable through the interface.
      private static final long serialVersionUID = 3715783948753844720L;

      @Override
      public Integer getSiteId() {
        return 0;
      }

      @Override
      public Long getResolvedComments() {
        return 0L;
      }

      @Override
      public Long getOpenComments() {
        return 0L;
      }

      @Override
      public Long getReopenedComments() {
        return 0L;
      }

      @Override
      public Long getPendingComments() {
        return 0L;
      }
    };
  }
}
