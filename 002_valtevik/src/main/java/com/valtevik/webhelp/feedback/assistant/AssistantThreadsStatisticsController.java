package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatistics;
import com.valtevik.webhelp.feedback.analytics.PeriodParameters;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for AI Assistant thread statistics and analytics.
 * 
 * Provides analytics about the AI Assistant usage including:
 * - Daily statistics for assistant threads
 * - Organization-wide statistics
 */
@RestController
public class AssistantThreadsStatisticsController {

  @Autowired
  private AssistantThreadService threadService;

  @Autowired
  private SiteServiceImpl siteService;

  @Autowired
  private OrganizationService organizationService;

  /**
   * Get daily statistics for assistant threads
   * 
   * Returns aggregated statistics for the specified versions and
   * date range.
   * 
   * @param siteId      The site ID
   * @param versionIds  List of version IDs to include in statistics
   * @param periodParams Date range parameters (start and end dates)
   * @return List of assistant threads statistics
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionsBelongsToSite(#versionIds, #siteId)")
  @GetMapping("api/statistics/assistant_threads")
  public List<AssistantThreadsStatistics> getThreadsStatistics(
      @RequestParam(name = "siteId") @P("siteId") Integer siteId,
      @RequestParam(name = "versionIds") @P("versionIds") List<Integer> versionIds,
      @ModelAttribute PeriodParameters periodParams) {

    LongPair dateRange = new LongPair(periodParams.getStartDate(), periodParams.getEndDate());
    return threadService.getThreadsStatistics(versionIds, dateRange);
  }

  /**
   * Get aggregated assistant threads statistics for an organization
   * 
   * Returns organization-level statistics. If the organization is not found,
   * the statistics are requested for the organization ID -1.
   * 
   * @param organizationId The organization ID
   * @param periodParams   Date range parameters
   * @return Organization statistics DTO with aggregated data
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "api/statistics/organization_assistant_threads", produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity<OrganizationAssistantThreadsStatisticsDTO> getOrganizationThreadsStatistics(
      @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
      @ModelAttribute PeriodParameters periodParams) {

    Integer organizationIntId = -1;
    Optional<Organization> organization = organizationService
        .findOrganization(organizationId);
    if (organization.isPresent()) {
      organizationIntId = organization.get().getId();
    }

    LongPair dateRange = new LongPair(periodParams.getStartDate(), periodParams.getEndDate());
    OrganizationAssistantThreadsStatisticsDTO statsDTO = threadService
        .getOrganizationThreadsStatistics(organizationIntId, dateRange);

    return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(statsDTO);
  }

  /**
   * Count assistant threads for a site
   * 
   * Returns the total number of assistant threads created for a site 
   * from all versions.
   * 
   * @param siteId The site ID
   * @return Total count of assistant threads
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("api/site/statistics/assistant_threads_no")
  public Long countAssistantThreads(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
    List<Version> versions = siteService.getVersionsForSite(siteId);
    List<Integer> versionIds = new ArrayList<>();
    long today = DateUtils.startOfDayUtc(System.currentTimeMillis());
    long earliestInstallDate = today;
    if (versions != null) {
      for (Version version : versions) {
        versionIds.add(version.getVersionId());

        // Track the earliest install date to ensure we don't miss any statistics
        if (version.getInstallDate() < earliestInstallDate) {
          earliestInstallDate = DateUtils.startOfDayUtc(version.getInstallDate());
        }
      }
    }
    LongPair dateRange = new LongPair(earliestInstallDate, today);
    List<AssistantThreadsStatistics> threadsStatistics = threadService.getThreadsStatistics(versionIds, dateRange);

    // Sum up all thread counts.
    long totalCount = 0;
    for (AssistantThreadsStatistics stats : threadsStatistics) {
      totalCount += stats.getAssistantThreadsNo();
    }
    return totalCount;
  }

  /**
   * Count assistant users for a site.
   * 
   * Returns the total number of assistant users that have at least one assistant
   * thread for a site from all versions.
   * 
   * @param siteId The site ID
   * @return Total count of assistant users
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("api/site/statistics/assistant_users_no")
  public Long countAssistantUsers(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
    List<Version> versions = siteService.getVersionList(siteId);
    List<Integer> versionIds = new ArrayList<>();
    long today = DateUtils.startOfDayUtc(System.currentTimeMillis());
    long earliestInstallDate = today;
    if (versions != null) {
      for (Version version : versions) {
        versionIds.add(version.getVersionId());

        // Track the earliest install date to ensure we don't miss any statistics
        if (version.getInstallDate() < earliestInstallDate) {
          earliestInstallDate = DateUtils.startOfDayUtc(version.getInstallDate());
        }
      }
    }
    LongPair dateRange = new LongPair(earliestInstallDate, today);
    List<AssistantThreadsStatistics> threadsStatistics = threadService.getThreadsStatistics(versionIds, dateRange);

    // Sum up all user counts.
    long totalCount = 0;
    for (AssistantThreadsStatistics stats : threadsStatistics) {
      totalCount += stats.getAssistantUsersNo();
    }
    return totalCount;
  }
}
