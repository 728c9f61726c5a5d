package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.analytics.VersionStatisticsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the per (index, version) metric maps into per-version statistics and totals. A null map
 * means the metric is not computed, so its values and totals stay null. A present map with no
 * entry for a version counts that version as zero.
 */
public class VersionStatisticsCalculator {
  /**
   * Page views map.
   */
  private Map<PageVersionKey, Long> pageViewsMap;
  /**
   * Comments map.
   */
  private Map<PageVersionKey, Long> commentsMap;
  /**
   * Assistant users map.
   */
  private Map<PageVersionKey, Long> threadUsersMap;
  /**
   * Assistant threads map.
   */
  private Map<PageVersionKey, Long> threadsMap;
  /**
   * Assistant search summaries map.
   */
  private Map<PageVersionKey, Long> searchSummariesMap;
  
  
  /**
   * The maps are referenced, not copied, so later changes to them show up in later calculations.
   */
  public VersionStatisticsCalculator(MetricMaps metricMaps) {
    super();
    this.pageViewsMap = metricMaps.getPageViews();
    this.commentsMap = metricMaps.getComments();
    this.threadUsersMap = metricMaps.getThreadUsers();
    this.threadsMap = metricMaps.getThreads();
    this.searchSummariesMap = metricMaps.getSearchSummaries();
  }

  /**
   * Computes the statistics for each version and the total counts.
   * 
   * @param groupIndex Index of the owner.
   * @param versions Versions to compute the statistics for.
   * @return Statistics for versions associated to the given index.
   */
  public VersionTotals calculate(int groupIndex, Iterable<Version> versions) {
    // Totals start as null rather than 0, so "not computed" stays distinct from a real zero. The
    // first non-null value replaces null and later values are added to it.
    Long totalPageViews = null;
    Long totalComments = null;
    Long totalThreadUsers = null;
    Long totalThreads = null;
    Long totalSearchSummaries = null;
    
    List<VersionStatisticsDTO> stats = new ArrayList<>();
    
    // Example: pageViewsMap holds only (0, A) -> 5. With groupIndex 0 and versions A, B, version A
    // gets 5, B gets 0 and the total is 5. With a null map, both versions and the total are null.
    for (Version version : versions) {
      Long pageViews = pageViewsFor(groupIndex, version);
      if (pageViews != null) {
        if (totalPageViews == null) {
          totalPageViews = pageViews;
        } else {
          totalPageViews = totalPageViews + pageViews;
        }  
      }
      
      Long comments = commentsFor(groupIndex, version);
      if (comments != null) {
        if (totalComments == null) {
          totalComments = comments;
        } else {
          totalComments = totalComments + comments;
        }
      }
      
      Long assistantUsers = threadUsersFor(groupIndex, version);
      if (assistantUsers != null) {
        if (totalThreadUsers == null) {
          totalThreadUsers = assistantUsers;
        } else {
          totalThreadUsers = totalThreadUsers + assistantUsers;
        }
      }
      
      Long assistantThreads = threadsFor(groupIndex, version);
      if (assistantThreads != null) {
        if (totalThreads == null) {
          totalThreads = assistantThreads;
        } else {
          totalThreads = totalThreads + assistantThreads;
        }  
      }
      
      Long assistantSearchSummaries = searchSummariesFor(groupIndex, version);
      if (assistantSearchSummaries != null) {
        if (totalSearchSummaries == null) {
          totalSearchSummaries = assistantSearchSummaries;
        } else {
          totalSearchSummaries = totalSearchSummaries + assistantSearchSummaries;
        }  
      }
        
      // getIsDeleted() is unboxed, so every version must have a non-null deleted flag.
      VersionStatisticsDTO versionStats = new VersionStatisticsDTO(
          version.getVersionId(), 
          version.getVersion(), 
          version.getIsDeleted().booleanValue(),
          pageViews,
          comments,
          assistantUsers,
          assistantThreads,
          assistantSearchSummaries);
      stats.add(versionStats);
    }
    return new VersionTotals(stats, totalPageViews, totalComments, totalThreadUsers, totalThreads, totalSearchSummaries);
  }
  
  /**
   * @param groupIndex Group index.
   * @param version Version object.
   * @return Page views for the given version.
   */
  private Long pageViewsFor(int groupIndex, Version version) {
    // groupIndex must be the date-range position used when the maps were built. Any other index
    // finds no entries and yields 0.
    Long pageViews = null;
    if (pageViewsMap != null) {
      PageVersionKey key = new PageVersionKey(groupIndex, version.getVersionId());
      Long versionViews = pageViewsMap.get(key);
      if (versionViews != null) {
        pageViews = versionViews;
      } else {
        pageViews = 0L;
      }
    }
    return pageViews;
  }
  
  /**
   * @param groupIndex Group index.
   * @param version Version object.
   * @return Comments for the given version.
   */
  private Long commentsFor(int groupIndex, Version version) {
    Long comments = null;
    if (commentsMap != null) {
      PageVersionKey key = new PageVersionKey(groupIndex, version.getVersionId());
      Long versionComments = commentsMap.get(key);
      if (versionComments != null) {
        comments = versionComments;
      } else {
        comments = 0L;
      }
    }
    return comments;
  }
  
  /**
   * @param groupIndex Group index.
   * @param version Version object.
   * @return Assistant users for the given version.
   */
  private Long threadUsersFor(int groupIndex, Version version) {
    Long threadUsers = null;
    if (threadUsersMap != null) {
      PageVersionKey key = new PageVersionKey(groupIndex, version.getVersionId());
      Long versionAssistantUsers = threadUsersMap.get(key);
      if (versionAssistantUsers != null) {
        threadUsers = versionAssistantUsers;
      } else {
        threadUsers = 0L;
      }
    }
    return threadUsers;
  }
  
  /**
   * @param groupIndex Group index.
   * @param version Version object.
   * @return Assistant threads for the given version.
   */
  private Long threadsFor(int groupIndex, Version version) {
    Long threads = null;
    if (threadsMap != null) {
      PageVersionKey key = new PageVersionKey(groupIndex, version.getVersionId());
      Long versionAssistantThreads = threadsMap.get(key);
      if (versionAssistantThreads != null) {
        threads = versionAssistantThreads;
      } else {
        threads = 0L;
      }
    }
    return threads;
  }

  /**
   * @param groupIndex Group index.
   * @param version Version object.
   * @return Assistant summaries for the given version.
   */
  private Long searchSummariesFor(int groupIndex, Version version) {
    Long searchSummaries = null;
    if (searchSummariesMap != null) {
      PageVersionKey key = new PageVersionKey(groupIndex, version.getVersionId());
      Long versionAssistantSearchSummaries = searchSummariesMap.get(key);
      if (versionAssistantSearchSummaries != null) {
        searchSummaries = versionAssistantSearchSummaries;
      } else {
        searchSummaries = 0L;
      }
    }
    return searchSummaries;
  }
}
