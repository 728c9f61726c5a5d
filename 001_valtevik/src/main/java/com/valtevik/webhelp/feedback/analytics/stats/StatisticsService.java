package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsUsersCountByVersion;
import com.valtevik.feedback.database.entities.custom.CommentsCountByVersion;
import com.valtevik.feedback.database.entities.custom.CounterByPage;
import com.valtevik.feedback.database.entities.custom.PageViewsByOrganization;
import com.valtevik.feedback.database.entities.custom.PageViewsByVersion;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.analytics.StatisticsActiveMetrics;
import com.valtevik.webhelp.feedback.analytics.page.BasicPageAnalytics;
import com.valtevik.webhelp.feedback.analytics.page.DetailedPageAnalytics;
import com.valtevik.webhelp.feedback.analytics.page.PageAnalytics;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.comment.CommentServiceImpl;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.version.SitePageService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Gathers metric counts from the comment, page view and assistant services and arranges them for
 * the statistics calculators.
 */
@Service
public class StatisticsService {
  /**
   * Default limit for the page analytics.
   */
  private static final int DEFAULT_PAGE_LIMIT = 20;
  
  @Autowired
  private SiteService siteService;
  @Autowired
  private CommentServiceImpl commentService;
  @Autowired
  private PageViewStatisticsService pageViewService;
  @Autowired
  private SitePageService versionService;
  @Autowired
  private OrganizationService organizationService;
  @Autowired
  private AssistantThreadService assistantThreadService;
  @Autowired
  private AssistantSearchSummaryService searchSummaryService;
  
  /**
   * Returns one map per date range, in the collection's iteration order. Collectors.toMap throws
   * on a repeated organization id or on a null count within one range.
   */
  public List<Map<Integer, Long>> getPageViewsByOrganization(Collection<LongPair> dateRanges) {
    // Map between the organizationId and the pageViews count
    List<Map<Integer, Long>> orgsViews = new ArrayList<>(dateRanges.size());
    for (LongPair dateRange : dateRanges) {
      List<PageViewsByOrganization> viewsByOrg =  pageViewService.getPageViewsPerOrganization(dateRange);
      Map<Integer, Long> viewsMap = viewsByOrg
          .stream().collect(Collectors.toMap(PageViewsByOrganization::getOrganizationId, PageViewsByOrganization::getPageViewsCount));
      orgsViews.add(viewsMap);
    } 
    return orgsViews;
  }
  
  /**
   * This method should only be used when actually fetching versions from multiple sites. When fetching
   * versions of a certain site, take into consideration using buildMetricMaps.
   * 
   * @param versionIds List of versions.
   * @param dateRanges Dates range.
   * @param activeMetrics The metrics that should be computed.
   * @return The map between versionIds and page views, comments, assistant users, 
   * assistant threads and assistant search summaries for each date range.
   */
  public MetricMaps getMetricMaps(List<Integer> versionIds, List<LongPair> dateRanges, StatisticsActiveMetrics activeMetrics) {
    // A null site id makes buildMetricMaps use the page view query that is not restricted to a
    // site.
    return buildMetricMaps(null, versionIds, dateRanges, activeMetrics);
  }
  
  /**
   * @param siteId Site id
   * @param versionIds List of versions.
   * @param dateRanges Dates range.
   * @param activeMetrics The metrics that should be computed.
   * @return The map between versionIds and page views, comments, assistant users, 
   * assistant threads and assistant search summaries for each date range.
   */
  public MetricMaps buildMetricMaps(Integer siteId, List<Integer> versionIds, List<LongPair> dateRanges, StatisticsActiveMetrics activeMetrics) {
    
    // Each metric is fetched only when it is active. An inactive metric leaves its map null, which
    // the calculators report as null instead of 0.
    Map<PageVersionKey, Long> pageViewsMap = null;

    if (activeMetrics.getPageViews()) {
      // Map between versionId and the pageViews for each date range paired with the index.
      pageViewsMap = new HashMap<>();
      // The loop index i goes into the key, not the range itself, so calculate() must later be
      // called with the same position in dateRanges. Example: with ranges [r0, r1], views of
      // version 7 in r1 are stored under (1, 7).
      for (int i = 0; i < dateRanges.size(); i++) {
        // Page views for the version in the current date range
        List<PageViewsByVersion> pageViewsByVersion = null;
        // siteId affects only the page view query; the other metrics are fetched by version ids
        // alone.
        if (siteId == null) {
          pageViewsByVersion = pageViewService.getPageViewsPerVersionIn(versionIds, dateRanges.get(i));
        } else {
          pageViewsByVersion = pageViewService.getPageViewsPerVersion(siteId, versionIds, dateRanges.get(i));
        } 
        
        // If a version id repeats within one range, the last count put wins.
        for (PageViewsByVersion pageViewsForVersion: pageViewsByVersion) {
          PageVersionKey key = new PageVersionKey(i, pageViewsForVersion.getVersionId());
          pageViewsMap.put(key, pageViewsForVersion.getPageViewsCount());
        }
      } 
    }
    
    // Map between versionIds and the comments for each date range paired with the index.
    Map<PageVersionKey, Long> commentsMap = null;
    if (activeMetrics.getComments()) {
      commentsMap = new HashMap<>();
      for (int i = 0; i < dateRanges.size(); i++) {
        List<CommentsCountByVersion> commentsCountByVersion = commentService.countCommentsByVersion(versionIds, dateRanges.get(i));
        for (CommentsCountByVersion commentsForVersion: commentsCountByVersion) {
          PageVersionKey key = new PageVersionKey(i, commentsForVersion.getVersionId());
          commentsMap.put(key, commentsForVersion.getCommentsCount());
        }
      }
    }
 
    // Map between versionIds and the assistant users for each date range paired with the index.
    Map<PageVersionKey, Long> threadUsersMap = null;
    if (activeMetrics.getAssistantThreadsUsers()) {
      threadUsersMap = new HashMap<>();
      for (int i = 0; i < dateRanges.size(); i++) {
        List<AssistantThreadsUsersCountByVersion> threadUsersCountByVersion = assistantThreadService.getUsersCountByVersion(versionIds, dateRanges.get(i));
        for (AssistantThreadsUsersCountByVersion countForVersion: threadUsersCountByVersion) {
          PageVersionKey key = new PageVersionKey(i, countForVersion.getVersionId());
          threadUsersMap.put(key, countForVersion.getAssistantThreadsUsersCount());
        }
      }
    }
    
    // Map between versionIds and the assistant threads for each date range paired with the index.
    Map<PageVersionKey, Long> threadsMap = null;
    if (activeMetrics.getAssistantThreads()) {
      threadsMap = new HashMap<>();
      for (int i = 0; i < dateRanges.size(); i++) {
        List<AssistantThreadsCountByVersion> threadsCountByVersion = assistantThreadService.getThreadsCountByVersion(versionIds, dateRanges.get(i));
        for (AssistantThreadsCountByVersion countForVersion: threadsCountByVersion) {
          PageVersionKey key = new PageVersionKey(i, countForVersion.getVersionId());
          threadsMap.put(key, countForVersion.getAssistantThreadsCount());
        }
      }
    }
    
    // Map between versionIds and the assistant search summaries for each date range paired with the index.
    Map<PageVersionKey, Long> searchSummariesMap = null;
    if (activeMetrics.getAssistantSearchSummaries()) {
      searchSummariesMap = new HashMap<>();
      for (int i = 0; i < dateRanges.size(); i++) {
        List<AssistantSearchSummariesCountByVersion> searchSummariesCountByVersion = searchSummaryService.getSearchSummariesCountByVersion(versionIds, dateRanges.get(i));
        for (AssistantSearchSummariesCountByVersion countForVersion: searchSummariesCountByVersion) {
          PageVersionKey key = new PageVersionKey(i, countForVersion.getVersionId());
          searchSummariesMap.put(key, countForVersion.getAssistantSearchSummariesCount());
        }
      }
    }
      
    return new MetricMaps(pageViewsMap, commentsMap, threadUsersMap, threadsMap, searchSummariesMap);
  }
  
  /**
   * Get the count of the comments for each site.
   * 
   * @param dateRange The date range.
   * @return the comments associated for each site based on the current version statuses.
   */
  public List<SiteCount> getCommentCountsBySite(LongPair dateRange) {
    Iterable<Site> sites = siteService.getAllSites();
    List<SiteCount> siteCounts = new ArrayList<>();
    
    for (Site site : sites) {
      // Do not consider deleted sites
      if (!site.getIsDeleted()) {
        // Unlike the other per-site counts, a deleted site is left out even when it has comments
        // in the range.
        List<Version> versions = siteService.getVersionList(site.getSiteId());
        
        long count = commentService.countCommentsInRange(versions, dateRange);
        siteCounts.add(new SiteCount(site, count));
      }
    }
    return siteCounts;
  }
  
  /**
   * Provides view counts for all sites.
   *
   * @param dateRange The date range.
   * @return A list of SiteCount objects containing page view counts for each site.
   */
  public List<SiteCount> getPageViewCountsBySite(LongPair dateRange) {
    List<SiteCount> pageViewCounts = new ArrayList<>();

    for (Site site : siteService.getAllSites()) {
      Long count = pageViewService.countSiteViewsInRange(site, dateRange);
      // A null count becomes 0, so the deleted-site check below can compare against 0.
      if (count == null) count = 0L;

      // ignore deleted sites w/ no views
      if (count == 0L && site.getIsDeleted()) {
        continue;
      }

      pageViewCounts.add(new SiteCount(site, count));
    }

    return pageViewCounts;
  }
  
  /**
   * Provides assistant search summary counts for all sites.
   *
   * @param dateRange The date range.
   * @return A list of SiteCount objects containing search summary counts for dateRange for each site.
   */
  public List<SiteCount> getSearchSummaryCountsBySite(LongPair dateRange) {
    List<SiteCount> searchSummaryCounts = new ArrayList<>();

    for (Site site : siteService.getAllSites()) {
      Long count = searchSummaryService.countSearchSummariesForSite(site, dateRange);
      if (count == null) count = 0L;

      // ignore deleted sites w/ no summaries
      if (count == 0L && site.getIsDeleted()) {
        continue;
      }

      searchSummaryCounts.add(new SiteCount(site, count));
    }

    return searchSummaryCounts;
  }
  
  /**
   * @param siteIds The site ids.
   * @return The versions for the given sites.
   */
  public List<SiteVersions> getSiteVersions(Collection<Integer> siteIds) {
    // The result follows the map's entry order, and the user role is left null.
    Map<Site, List<Version>> versions = siteService.getVersionsBySite(siteIds);
    return versions.entrySet().stream()
        .map(entry -> new SiteVersions(entry.getKey(), entry.getValue(), null))
        .collect(Collectors.toList());
  }
  
  /**
   * @param siteId The site id.
   * @param versionIds The version ids.
   * @return The versions for the given site.
   */
  public List<Version> getVersionsByIds(Integer siteId, Collection<Integer> versionIds) {
    // Ids not among the site's published versions are dropped without error. The result follows
    // the order of findPublishedVersions.
    List<Version> versions = siteService.getVersionList(siteId).stream()
        .filter(v -> versionIds.contains(v.getVersionId()))
        .collect(Collectors.toList());
    return versions;
  }
  
  /**
   * Retrieve all sites, both active and deleted ones that have views in the date range.
   * Active sites are always ordered first, deleted ones are ordered in the end.
   * 
   * @param dateRange The date range.
   * @return The sites.
   */
  public Iterable<Site> getSitesWithUsage(LongPair dateRange) {
    // allSites is traversed twice, so findAllSites must return an Iterable that supports repeated
    // iteration.
    Iterable<Site> allSites = siteService.getAllSites();
    
    List<Site> activeSites = StreamSupport.stream(allSites.spliterator(), false)
                                          .filter(s -> !s.getIsDeleted())
                                          .collect(Collectors.toList());
    
    List<Site> deletedSites = StreamSupport.stream(allSites.spliterator(), false)
                                           .filter(s -> s.getIsDeleted())
                                           .collect(Collectors.toList());
    // Get deleted sites with pageViews in the interval.
    List<Integer> deletedSiteIdsWithPageViews = pageViewService.getRecordsForSites(deletedSites, dateRange)
        .stream().map(pvr -> pvr.getSiteId()).distinct().collect(Collectors.toList());

    List<Site> deletedSitesWithPageViews = deletedSites.stream()
        .filter(s -> deletedSiteIdsWithPageViews.contains(s.getSiteId()))
        .collect(Collectors.toList());
    
    // Active sites come first, then deleted sites with views. Each group keeps the order of
    // findAllSites.
    return Stream.of(activeSites, deletedSitesWithPageViews)
        .flatMap(e -> e.stream())
        .collect(Collectors.toList());
  }
  
  /**
   * Retrieve all versions of a site, both active and deleted ones that have views in the date range. Active versions are always ordered first,
   * deleted ones are ordered in the end.
   * 
   * @param siteId the site id to get versions for.
   * @param dateRange The date range.
   * @return The versions.
   */
  public Iterable<Version> getVersionsWithUsage(Integer siteId, LongPair dateRange) {
    // allVersions is traversed twice, so it must support repeated iteration.
    Iterable<Version> allVersions = siteService.getVersionList(siteId);

    List<Version> activeVersions = StreamSupport.stream(allVersions.spliterator(), false)
                                                  .filter(v -> !v.getIsDeleted())
                                                  .collect(Collectors.toList());

    List<Version> deletedVersions = StreamSupport.stream(allVersions.spliterator(), false)
                                                   .filter(v -> v.getIsDeleted())
                                                   .collect(Collectors.toList());
    
    // Get deleted versions' pages
    List<SitePage> allDeletedVersionPages = versionService.findPagesByVersions(deletedVersions);
    // Get deleted version pages with pageViews in the interval.
    List<Long> deletedSitePageIdsWithPageViews = pageViewService.getRecordsForPages(allDeletedVersionPages, dateRange)
        .stream().map(pvr -> pvr.getSitePageId()).distinct().collect(Collectors.toList());
    List<Version> deletedVersionsWithPageViews = new ArrayList<>();
    
    for (SitePage page : allDeletedVersionPages) {
      if (deletedSitePageIdsWithPageViews.contains(page.getId())) {
        Version version = page.getVersion();
        if (deletedVersionsWithPageViews.stream()
            .noneMatch(v -> Objects.equals(v.getVersionId(), version.getVersionId()))) {
          deletedVersionsWithPageViews.add(version);
        }
      }
    }
    
    // Active versions come first, then deleted versions with page views in the range.
    return Stream.of(activeVersions, deletedVersionsWithPageViews)
        .flatMap(e -> e.stream())
        .collect(Collectors.toList());
  }
  
  /**
   * Get the page analytics information.
   * 
   * @param groupId The group id.
   * @param dateRange The date range.
   * @param activeMetrics The metrics that should be computed.
   * @param versionIds The list of versions to fetch metrics from.
   * @return Statistics about pages.
   */
  public PageAnalytics getPageAnalytics(Integer groupId, LongPair dateRange, 
      StatisticsActiveMetrics activeMetrics, Collection<Integer> versionIds) {
    PageAnalytics pageAnalytics = null;
    // With page views active, the 20 most viewed pages are listed. Their comment counts are
    // fetched only for those pages and only when comments are active. Otherwise, the 20 most
    // commented pages are listed.
    if (activeMetrics.getPageViews()) {
      List<CounterByPage> mostViewedPages = pageViewService.getMostViewedPages(versionIds, dateRange, DEFAULT_PAGE_LIMIT);
      
      List commentStats = null;
      if (activeMetrics.getComments()) {
        List<Long> pageIds = mostViewedPages.stream()
            .map(countByPage -> countByPage.getSitePageId())
            .distinct()
            .collect(Collectors.toList());
        commentStats = commentService.countCommentsBySitePage(pageIds, dateRange);
      }

      pageAnalytics = new DetailedPageAnalytics(mostViewedPages, commentStats);
    } else {
      List commentCounts = commentService.findMostCommentedPages(versionIds, dateRange, DEFAULT_PAGE_LIMIT);
      pageAnalytics = new BasicPageAnalytics(commentCounts);
    }
    
    return pageAnalytics;
  }
  
  
  /**
   * @param siteId The site id to compute the number of pageViews.
   * @return The {@link SiteCount} object for the given site.
   */
  public SiteCount getSiteUsage(Integer siteId) {
    // Counts all views of the site with no date range applied.
    Site site = siteService.getSiteById(siteId);
  
    Long usage = pageViewService.countBySite(site.getSiteId());
    
    // We do not care about modified dates here. It's the current usage.
    return new SiteCount(site, (usage != 0) ? usage: 0);
  }

  /**
   * @param dateRange The date range.
   * @return the assistant chat threads for each site based on the current version statuses.
   */
  public List<SiteCount> getThreadCountsBySite(LongPair dateRange) {
    Iterable<Site> sites = siteService.getAllSites();
    List<SiteCount> siteCounts = new ArrayList<>();

    for (Site site : sites) {
      Long threads = assistantThreadService.getSiteThreadsCount(site, dateRange);

      // A null count becomes 0, so deleted sites without threads are filtered out below.
      if (threads == null) {
        threads = 0L;
      }

      // Ignore deleted sites if they have no contribution to the statistics
      if (threads == 0L && site.getIsDeleted()) {
        continue;
      }

      siteCounts.add(new SiteCount(site, threads));
    }

    return siteCounts;
  }

  /**
   * @param dateRange date range to filter by
   * @return the assistant thread users for each site based on the current version statuses
   */
  public List<SiteCount> getThreadUserCountsBySite(LongPair dateRange) {
    Iterable<Site> sites = siteService.getAllSites();
    List<SiteCount> siteCounts = new ArrayList<>();

    for (Site site : sites) {
      Long threadUsers = assistantThreadService.getSiteUniqueUsersCount(site, dateRange);

      // A null count becomes 0, so deleted sites without thread users are filtered out below.
      if (threadUsers == null) {
        threadUsers = 0L;
      }

      // Ignore deleted sites if they have no contribution to the statistics
      if (threadUsers == 0L && site.getIsDeleted()) {
        continue;
      }

      siteCounts.add(new SiteCount(site, threadUsers));
    }

    return siteCounts;
  }
}
