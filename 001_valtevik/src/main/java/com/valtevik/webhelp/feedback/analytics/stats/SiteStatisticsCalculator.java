/*
 * Sums version-level metrics into per-site and overall totals for one owner index. For each
 * SiteVersions entry it asks VersionStatisticsCalculator for that site's version totals and builds
 * a SiteStatisticsDTO from them. It also folds the site values into running totals, which are
 * returned together as SiteTotals. Sites keep the order of the siteVersions list.
 */
package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.analytics.SiteStatisticsDTO;
import com.valtevik.webhelp.feedback.analytics.VersionStatisticsDTO;

import java.util.ArrayList;
import java.util.List;

public class SiteStatisticsCalculator {
  /**
   * The site versions objects.
   */
  private List<SiteVersions> siteVersions;
  
  /**
   * Version statistics calculator.
   */
  private VersionStatisticsCalculator versionCalculator;
  
  public SiteStatisticsCalculator(List<SiteVersions> siteVersions, 
      VersionStatisticsCalculator versionCalculator) {
    super();
    this.siteVersions = siteVersions;
    this.versionCalculator = versionCalculator;
  }

  /**
   * Computes the statistics for each site associated with the given owner index.
   * 
   * @param ownerIndex Index of the owner.
   * @return Statistics for sites associated to the given owner index.
   */
  public SiteTotals calculate(int ownerIndex) {
    // Totals start as null rather than zero, so a metric that is null for every site stays null in
    // the result. The first non-null site value replaces the null.
    Long totalPageViews = null;
    Long totalComments = null;
    Long totalThreadUsers = null;
    Long totalThreads = null;
    Long totalSearchSummaries = null;
    
    List<SiteStatisticsDTO> stats = new ArrayList<>(siteVersions.size());
    
    for (SiteVersions siteToVersions : siteVersions) {
      Site site = siteToVersions.getSite();
      List<Version> versions = siteToVersions.getVersions();
      
      // The same ownerIndex is used for every site, so all sites read map entries for that one
      // index.
      VersionTotals totals = versionCalculator.calculate(ownerIndex, versions);
      
      // The site pageViews is the sum of the pageViews of the site versions
      Long pageViews = totals.getPageViews();
      // A site with no versions yields null here and is skipped. For example, sites giving 4, null
      // and 6 page views total 10.
      if (pageViews != null) {
        if (totalPageViews == null) {
          totalPageViews = pageViews;
        } else {
          totalPageViews = totalPageViews + pageViews;
        }  
      }
      
      // The site comments is the sum of the comments of the site versions
      Long comments = totals.getComments();
      if (comments != null) {
        if (totalComments == null) {
          totalComments = comments;
        } else {
          totalComments = totalComments + comments;
        }
      }
      
      // The three assistant metrics use the same null-skipping sum as page views and comments.
      Long assistantUsers = totals.getThreadUsers();
      if (assistantUsers != null) {
        if (totalThreadUsers == null) {
          totalThreadUsers = assistantUsers;
        } else {
          totalThreadUsers = totalThreadUsers + assistantUsers;
        }
      }
      
      Long assistantThreads = totals.getThreads();
      if (assistantThreads != null) {
        if (totalThreads == null) {
          totalThreads = assistantThreads;
        } else {
          totalThreads = totalThreads + assistantThreads;
        }  
      }
      
      Long assistantSearchSummaries = totals.getSearchSummaries();
      if (assistantSearchSummaries != null) {
        if (totalSearchSummaries == null) {
          totalSearchSummaries = assistantSearchSummaries;
        } else {
          totalSearchSummaries = totalSearchSummaries + assistantSearchSummaries;
        }  
      }
      
      List<VersionStatisticsDTO> statsForVersions = totals.getVersions();
      
      // Each site's DTO keeps that site's own values, which may be null, together with its
      // per-version list.
      SiteStatisticsDTO siteStats = new SiteStatisticsDTO(
          site.getSiteId(), 
          site.getName(), 
          pageViews, 
          comments,
          assistantUsers,
          assistantThreads,
          assistantSearchSummaries,
          statsForVersions);
      stats.add(siteStats);
    }
    // With an empty siteVersions list, the sites list is empty and every total is null.
    return new SiteTotals(stats, totalPageViews, totalComments, totalThreadUsers, totalThreads, totalSearchSummaries);
  }
}
