/*
 * Read-only projection of one site's comment totals by state, with factories that stand for a site
 * with no comments. empty(siteId) returns an anonymous instance that keeps the given site id and
 * reports 0 for all four counts; empty() does the same with site id 0.
 */
package com.valtevik.feedback.database.entities.custom;

import java.io.Serializable;

public interface SiteCommentsCount extends Serializable {

  Integer getSiteId();
  Long getResolvedComments();
  Long getOpenComments();
  Long getReopenedComments();
  Long getPendingComments();
  
  public static SiteCommentsCount empty(Integer siteId) {
    return new SiteCommentsCount() {
      
      // The anonymous class declares its own serialVersionUID because the interface extends
      // Serializable.
      private static final long serialVersionUID = 3715783948753844720L;

      @Override
      public Integer getSiteId() {
        return siteId;
      }
      
      @Override
      public Long getResolvedComments() {
        return 0l;
      }
      
      @Override
      public Long getPendingComments() {
        return 0l;
      }
      
      @Override
      public Long getOpenComments() {
        return 0l;
      }
      
      @Override
      public Long getReopenedComments() {
        return 0l;
      }
    };
  }
  
  public static SiteCommentsCount empty() {
    return SiteCommentsCount.empty(0);
  }
}
