package com.valtevik.webhelp.feedback.analytics;

import com.valtevik.util.UtilityException;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.migration.data.VersionComparator;
import com.valtevik.webhelp.feedback.analytics.page.PopularPageDTO;
import com.valtevik.webhelp.feedback.analytics.stats.MetricMaps;
import com.valtevik.webhelp.feedback.analytics.stats.OwnerStatisticsBuilder;
import com.valtevik.webhelp.feedback.analytics.stats.SiteCount;
import com.valtevik.webhelp.feedback.analytics.stats.SiteStatisticsCalculator;
import com.valtevik.webhelp.feedback.analytics.stats.SiteVersions;
import com.valtevik.webhelp.feedback.analytics.stats.StatisticsService;
import com.valtevik.webhelp.feedback.analytics.stats.VersionStatisticsCalculator;
import com.valtevik.webhelp.feedback.analytics.stats.VersionTotals;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteDTOConverter;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for analytics.
 */
@RestController
@RequestMapping(path = "/api")
public class AnalyticsController {

  private static final int RANGE_COUNT = 2;
  private static final int DAYS_IN_YEAR = 365;

  /**
   * Statistics service. 
   */
  @Autowired
  private StatisticsService statisticsService;
  
  @Autowired
  private CurrentUserProviderImpl userService;
  
  @Autowired
  private SiteDTOConverter siteDtoConverter;
  
  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private SiteService siteService;

  @Autowired
  private PageViewStatisticsService pageViewService;

  /**
   * Get all of the organizations and their page views.
   * 
   */
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping("/page-views")
  public Collection<PlatformPageViewDTO> getPlatformPageViews() {
    List<LongPair> dateRanges = getRecentDateRanges();
    List<Map<Integer, Long>> pageViewsByOrgId = statisticsService.getPageViewsByOrganization(dateRanges);
    
    List<Integer> organizationIds = pageViewsByOrgId.stream()
    .map(Map::keySet)
    .flatMap(Collection::stream)
    .collect(Collectors.toList());
    
    Iterable<Organization> organizations = organizationService.getOrganizationsByIds(organizationIds);
    
    List<PlatformPageViewDTO> result = new ArrayList<>(organizationIds.size());
    
    for (Organization organization : organizations) {
      List<Long> pageViews = new ArrayList<>(dateRanges.size());
      for (int i = 0; i < dateRanges.size(); i++) {
        pageViews.add(pageViewsByOrgId.get(i).get(organization.getId()));
      }
      result.add(new PlatformPageViewDTO(organization.getName(), organization.getOrganizationId(), pageViews));
    }
    
    return result;
  }
  
  /**
   * Get the statistics for all of the organization's sites for a set of date intervals and metrics.
   * 
   * @param organizationId The organization id.
   * @param periodParameters The date and time information.
   * @param metrics The metrics to calculate.
   * @param siteIds The ids of the sites.
   * 
   * @return The owner statistics.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/page-views/sites")
  public List<OwnerStatisticsDTO> getSitePageViews(
      @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
      @ModelAttribute PeriodParameters periodParameters, 
      @ModelAttribute StatisticsActiveMetrics metrics,
      @RequestParam(name = "siteIds") Collection<Integer> siteIds) {
    // Get the date ranges.
    List<Long> dates = periodParameters.getDates();
    List<LongPair> dateRanges = toDateRanges(dates);

    List<SiteVersions> siteVersions = statisticsService.getSiteVersions(siteIds);

    List<Integer> versionIds = siteVersions.stream()
        .map(SiteVersions::getVersions)
        .flatMap(Collection::stream)
        .map(Version::getVersionId)
        .collect(Collectors.toList());

    MetricMaps metricMaps = statisticsService.getMetricMaps(versionIds, dateRanges, metrics);
    
    VersionStatisticsCalculator versionStatisticsCalculator = new VersionStatisticsCalculator(metricMaps);
    SiteStatisticsCalculator siteStatisticsCalculator = new SiteStatisticsCalculator(siteVersions, versionStatisticsCalculator);
    OwnerStatisticsBuilder ownerStatisticsBuilder = new OwnerStatisticsBuilder(dateRanges, siteStatisticsCalculator);
    
    // Get the statistics.
    return ownerStatisticsBuilder.buildStatistics();
  }

  /**
   * Get the usage statistics for a site's version and metrics.
   * 
   * @param siteId The id of the site.
   * @param periodParameters The date and time information.
   * @param metrics The metrics to calculate.
   * @param versionIds The versions ids.
   * 
   * @return The usage statistics.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("/page-views/versions")
  public SiteUsageStatisticsDTO getSiteUsageStatistics(
      @RequestParam(name = "siteId") @P("siteId") Integer siteId,
      @ModelAttribute PeriodParameters periodParameters, 
      @ModelAttribute StatisticsActiveMetrics metrics,
      @RequestParam(name = "versionIds") List<Integer> versionIds) throws UtilityException {
    List<Long> dates = periodParameters.getDates();
    List<LongPair> dateRanges = toDateRanges(dates);

    // Get the time range for the whole period
    LongPair timeRange = new LongPair(
        periodParameters.getStartDate(),
        periodParameters.getEndDate());

    List<Version> versions = statisticsService.getVersionsByIds(siteId, versionIds);
    Map<Integer, Version> versionsById = versions.stream()
        .collect(Collectors.toMap(Version::getVersionId, version -> version));
    // Get the statistical report for the period
    List<PopularPageDTO> pageAnalytics = statisticsService.getPageAnalytics(siteId, timeRange, metrics, versionIds)
        .withVersions(versionsById);

    // Compute the statistics.
    MetricMaps metricMaps = statisticsService.getMetricMaps(versionIds, dateRanges, metrics);
    VersionStatisticsCalculator versionStatisticsCalculator = new VersionStatisticsCalculator(metricMaps);
    
    List<SiteVersionsStatisticsDTO> versionsStatistics = new ArrayList<>(dateRanges.size());
    for (int i = 0; i < dateRanges.size(); i++) {
      VersionTotals versionTotals = versionStatisticsCalculator.calculate(i, versions);
      
      SiteVersionsStatisticsDTO statistics = new SiteVersionsStatisticsDTO(
          dateRanges.get(i).getFirst(),
          versionTotals.getPageViews(),
          versionTotals.getComments(),
          versionTotals.getThreadUsers(),
          versionTotals.getThreads(),
          versionTotals.getSearchSummaries(),
          versionTotals.getVersions());
      
      versionsStatistics.add(statistics);
    }

    return new SiteUsageStatisticsDTO(versionsStatistics, pageAnalytics);
  }

  /**
   * Get the number of comments for each site.
   *
   * @return The number of comments for each site.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/statistics/comments/summary")
  public List<SiteStatisticsSummaryDTO> getCommentsSummary() {
    long currentTime = DateUtils.currentTimeMillis();
    // Calculate the date range for the year.
    LongPair dateRange = new LongPair(currentTime - DAYS_IN_YEAR * 86400000L, currentTime);
    List<SiteCount> commentCountsBySite = statisticsService.getCommentCountsBySite(dateRange);
    
    List<SiteStatisticsSummaryDTO> result = new ArrayList<>(commentCountsBySite.size());
    for (SiteCount siteCount : commentCountsBySite) {
      SiteStatisticsOptionDTO siteOption = siteDtoConverter.convertToSiteStatisticsOptionDTO(siteCount.getSite());
      SiteStatisticsSummaryDTO summary = new SiteStatisticsSummaryDTO(siteOption, siteCount.getCount());
      result.add(summary);
    }
    
    return result;
  }

  /**
   * Get the number of page views for each site.
   *
   * @return The number of page views for each site.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/statistics/page-views/summary")
  public List<SiteStatisticsSummaryDTO> getPageViewsSummary() {
    long currentTime = DateUtils.currentTimeMillis();
    // Calculate the date range for the year.
    LongPair dateRange = new LongPair(currentTime - DAYS_IN_YEAR * 86400000L, currentTime);
    List<SiteCount> pageViewsBySite = statisticsService.getPageViewCountsBySite(dateRange);

    List<SiteStatisticsSummaryDTO> result = new ArrayList<>(pageViewsBySite.size());
    for (SiteCount siteCount : pageViewsBySite) {
      SiteStatisticsOptionDTO siteOption = siteDtoConverter.convertToSiteStatisticsOptionDTO(siteCount.getSite());
      SiteStatisticsSummaryDTO summary = new SiteStatisticsSummaryDTO(siteOption, siteCount.getCount());
      result.add(summary);
    }

    return result;
  }

  /**
   * Get the number of assistant users for each site.
   *
   * @return The number of assistant users for each site.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/statistics/assistant-threads-users/summary")
  public List<SiteStatisticsSummaryDTO> getAssistantThreadsUsersSummary() {
    long currentTime = DateUtils.currentTimeMillis();
    // Calculate the date range for the year.
    LongPair dateRange = new LongPair(currentTime - DAYS_IN_YEAR * 86400000L, currentTime);
    List<SiteCount> assistantThreadUsersBySite = statisticsService.getThreadUserCountsBySite(dateRange);

    List<SiteStatisticsSummaryDTO> result = new ArrayList<>(assistantThreadUsersBySite.size());
    for (SiteCount siteCount : assistantThreadUsersBySite) {
      SiteStatisticsOptionDTO siteOption = siteDtoConverter.convertToSiteStatisticsOptionDTO(siteCount.getSite());
      SiteStatisticsSummaryDTO summary = new SiteStatisticsSummaryDTO(siteOption, siteCount.getCount());
      result.add(summary);
    }

    return result;
  }

  /**
   * Get the number of assistant threads for each site.
   *
   * @return The number of assistant threads for each site.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/statistics/assistant-threads/summary")
  public List<SiteStatisticsSummaryDTO> getAssistantThreadsSummary() {
    long currentTime = DateUtils.currentTimeMillis();
    // Calculate the date range for the year.
    LongPair dateRange = new LongPair(currentTime - DAYS_IN_YEAR * 86400000L, currentTime);
    List<SiteCount> assistantThreadsBySite = statisticsService.getThreadCountsBySite(dateRange);

    List<SiteStatisticsSummaryDTO> result = new ArrayList<>(assistantThreadsBySite.size());
    for (SiteCount siteCount : assistantThreadsBySite) {
      SiteStatisticsOptionDTO siteOption = siteDtoConverter.convertToSiteStatisticsOptionDTO(siteCount.getSite());
      SiteStatisticsSummaryDTO summary = new SiteStatisticsSummaryDTO(siteOption, siteCount.getCount());
      result.add(summary);
    }

    return result;
  }

  /**
   * Get the number of assistant search summaries for each site.
   *
   * @return The number of assistant search summaries for each site.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/statistics/assistant-search-summaries/summary")
  public List<SiteStatisticsSummaryDTO> getAssistantSearchSummaries() {
    long currentTime = DateUtils.currentTimeMillis();
    // Calculate the date range for the year.
    LongPair dateRange = new LongPair(currentTime - DAYS_IN_YEAR * 86400000L, currentTime);
    List<SiteCount> assistantSearchSummariesBySite = statisticsService.getSearchSummaryCountsBySite(dateRange);

    List<SiteStatisticsSummaryDTO> result = new ArrayList<>(assistantSearchSummariesBySite.size());
    for (SiteCount siteCount : assistantSearchSummariesBySite) {
      SiteStatisticsOptionDTO siteOption = siteDtoConverter.convertToSiteStatisticsOptionDTO(siteCount.getSite());
      SiteStatisticsSummaryDTO summary = new SiteStatisticsSummaryDTO(siteOption, siteCount.getCount());
      result.add(summary);
    }

    return result;
  }

  /**
   * Get the sites that have usage within a time range.
   * 
   * @param organizationId The organization id.
   * @param startDate The start date.
   * @param endDate The end date.
   * 
   * @return The sites with usage within a time range.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping("/statistics/site-options")
  public List<SiteStatisticsOptionDTO> getSiteOptions(
      @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
      @RequestParam(name = "startDate") Long startDate,
      @RequestParam(name = "endDate") Long endDate) {
    Iterable<Site> sitesWithUsage = statisticsService.getSitesWithUsage(new LongPair(startDate, endDate));
    
    List<SiteStatisticsOptionDTO> result = new ArrayList<>();
    for (Site site : sitesWithUsage) {
      result.add(siteDtoConverter.convertToSiteStatisticsOptionDTO(site));
    }
    return result;
  }
  
  /**
   * Get the versions that have usage within a time range.
   * 
   * @param siteId The site id.
   * @param startDate The start date.
   * @param endDate The end date.
   * 
   * @return The versions with usage within a time range, deleted versions last.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("/statistics/version-options")
  public List<VersionStatisticsOptionDTO> getVersionOptions(
      @RequestParam(name = "siteId") @P("siteId") Integer siteId,
      @RequestParam(name = "startDate") Long startDate,
      @RequestParam(name = "endDate") Long endDate) {
    
    Iterable<Version> versionsWithUsage = statisticsService.getVersionsWithUsage(siteId, new LongPair(startDate, endDate));
    VersionComparator versionComparator = new VersionComparator();
    List<VersionStatisticsOptionDTO> result = StreamSupport.stream(versionsWithUsage.spliterator(), false)
    .sorted((v1, v2) -> {
      int result2 = 0;
      if(v1.getIsDeleted() && ! v2.getIsDeleted()) {
        result2 = 1;
      } else if (! v1.getIsDeleted() && v2.getIsDeleted()) {
        result2 = -1;
      } else {
        result2 = versionComparator.compare(v2.getVersion(), v1.getVersion());
      }
      return result2;
    }).map(version -> new VersionStatisticsOptionDTO(version.getVersionId(), version.getVersion(), version.getIsDeleted()))
    .collect(Collectors.toList());

    return result;
  }
  
  /**
   * Get version IDs that have page view records for the site's organization.
   *
   * @param organizationId The organization ID to check page views for
   * @param siteId The site ID to get versions for
   * @return List of version IDs that have page view records
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping("/statistics/versions-with-page-views")
  public List<Integer> getVersionsWithPageViewsForSite(
      @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
      @RequestParam(name = "siteId") @P("siteId") Integer siteId) {

    List<Version> versions = siteService.getVersionsForSite(siteId);
    if (versions == null || versions.isEmpty()) {
      return new ArrayList<>();
    }
    List<Integer> versionIds = new ArrayList<>();
    for (Version version : versions) {
      versionIds.add(version.getVersionId());
    }

    Optional<Organization> organization = organizationService.findOrganization(organizationId);
    if (organization.isPresent()) {
      return pageViewService.getVersionsWithPageViews(organization.get().getId(), versionIds);
    }

    return new ArrayList<>();
  }

  /**
   * Get the site's page views summary.
   *
   * @param organizationId The organization ID to check page views for.
   * @param siteId The site ID to get versions for.
   *
   * @return The page views summary for the given organization.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("/statistics/site/page-views/summary")
  public SiteStatisticsSummaryDTO getSitePageViewsSummary(
      @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
      @RequestParam(name = "siteId") @P("siteId") Integer siteId) {
    SiteCount pageViewsBySite = statisticsService.getSiteUsage(siteId);

    SiteStatisticsOptionDTO siteOption = siteDtoConverter.convertToSiteStatisticsOptionDTO(pageViewsBySite.getSite());
    SiteStatisticsSummaryDTO summary = new SiteStatisticsSummaryDTO(siteOption, pageViewsBySite.getCount());
    return summary;
  }
  
  /**
   * Transform a list of timestamps into a list of pairs of timestamps representing intervals.
   * 
   * For example, if the input is [1, 2, 3, 4], the output will be [(1, 1), (2, 2), (3, 4)]: every interval except
   * the last one ends just before the next timestamp.
   * 
   * @param dates The list of dates.
   * 
   * @return The list of date ranges.
   */
  private static List<LongPair> toDateRanges(List<Long> dates) {
    List<LongPair> dateRanges = new ArrayList<>();
    for (int i = 0; i < dates.size() - 1; i++) {
      // If last one
      if (i == dates.size() - 2) {
        dateRanges.add(new LongPair(dates.get(i), dates.get(i + 1)));
      } else {
        dateRanges.add(new LongPair(dates.get(i), dates.get(i + 1) - 1));
      }
    }
    return dateRanges;
  }

  /**
   * Returns a list of date ranges for the last two full months before the current month and for the current month
   * up to the current time.
   * 
   * <p>
   *   For example, if the current time is 2024-01-15, the function will return the following date ranges:
   *   [2023-11-01 00:00:00, 2023-12-01 00:00:00), [2023-12-01 00:00:00, 2024-01-01 00:00:00), [2024-01-01 00:00:00, 2024-01-15 00:00:00]
   * </p>
   *
   * @return The last two months date ranges.
   */
  private static List<LongPair> getRecentDateRanges() {
    List<Long> points = new ArrayList<>();
    for (int i = RANGE_COUNT; i >= 0; i--) {
      points.add(DateUtils.startOfMonthsAgo(i));
    }
    points.add(DateUtils.currentTimeMillis());
    return toDateRanges(points);
  }
}
