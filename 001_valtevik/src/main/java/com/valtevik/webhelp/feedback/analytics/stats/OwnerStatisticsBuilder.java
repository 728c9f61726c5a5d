/*
 * Turns per-owner site totals into one OwnerStatisticsDTO per owner, keeping the order of the
 * owners list. Each owner's position in that list is passed as the index to
 * SiteStatisticsCalculator, which looks up metric entries keyed by that index. So the owners list
 * must be in the same order as the list whose indexes keyed the metric maps.
 */
package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.webhelp.feedback.analytics.OwnerStatisticsDTO;
import com.valtevik.webhelp.feedback.analytics.SiteStatisticsDTO;
import com.valtevik.webhelp.feedback.util.LongPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Given the owners, computes the statistics for each owner.
 */
public class OwnerStatisticsBuilder {
  /**
   * Owners.
   */
  private List<LongPair> owners;
  /**
   * Site statistics calculator.
   */
  private SiteStatisticsCalculator siteCalculator;
  
  public OwnerStatisticsBuilder(List<LongPair> owners, SiteStatisticsCalculator siteCalculator) {
    super();
    this.owners = owners;
    this.siteCalculator = siteCalculator;
  }
  
  /**
   * Compute statistics for owners.
   * 
   * @return The statistics for owners.
   */
  public List<OwnerStatisticsDTO> buildStatistics() {
    List<OwnerStatisticsDTO> stats = new ArrayList<>(owners.size());
    for (int i = 0; i < owners.size(); i++) {
      LongPair owner = owners.get(i);
      
      // The loop index, not the owner id, selects the totals: owner i reads only the metric
      // entries stored under index i.
      SiteTotals totals = siteCalculator.calculate(i);
      // Only the first value of the pair is used, as the owner id. Null totals are passed on
      // unchanged and mean that metric was not computed.
      long ownerId = owner.getFirst();
      Long pageViews = totals.getPageViews();
      Long comments = totals.getComments();
      Long threadUsers = totals.getThreadUsers();
      Long threads = totals.getThreads();
      Long searchSummaries = totals.getSearchSummaries();
      List<SiteStatisticsDTO> siteStats = totals.getSites();
      
      OwnerStatisticsDTO ownerStats = new OwnerStatisticsDTO(
          ownerId, 
          pageViews, 
          comments, 
          threadUsers, 
          threads, 
          searchSummaries, 
          siteStats);
      stats.add(ownerStats);
    }
    return stats;
  }
}
