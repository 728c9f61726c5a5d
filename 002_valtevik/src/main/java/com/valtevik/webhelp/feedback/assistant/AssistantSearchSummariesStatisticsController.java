/*
 * Serves assistant search summary statistics over HTTP, with each endpoint guarded by a Spring
 * Security role check that runs before the method body. The per-version and organization endpoints
 * turn the request's period parameters into a LongPair date range and pass it to
 * AssistantSearchSummaryService. The count endpoint instead builds its range from the site's own
 * versions and totals the rows it gets back. SiteServiceImpl supplies the version list, and
 * OrganizationService maps an organization's string ID to its numeric ID.
 */
package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatistics;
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
 * Controller for Search Summaries statistics and analytics.
 * 
 * Provides analytics about AI Assistant search usage including:
 * - Statistics for assistant search summaries
 * - Organization-wide statistics
 */
@RestController
public class AssistantSearchSummariesStatisticsController {

  /**
   * Computes both the per-version statistics and the organization DTO; every endpoint here ends in
   * a call to this service.
   */
  @Autowired
  private AssistantSearchSummaryService searchSummaryService;

  /**
   * Used only by countSearchSummaries, to list the versions of a site.
   */
  @Autowired
  private SiteServiceImpl siteService;

  /**
   * Used only to turn the organization string ID from the request into the numeric ID the service
   * expects.
   */
  @Autowired
  private OrganizationService organizationService;

  /**
   * Gets the assistant statistics.
   *
   * @param siteId the site id
   * @param versionIds the version ids
   * @param periodParams the period params
   * @return the assistant search summaries statistics
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionsBelongsToSite(#versionIds, #siteId)")
  @GetMapping(value = "api/statistics/assistant_search_summaries")
  public List<AssistantSearchSummariesStatistics> getSearchSummariesStatistics(@RequestParam(name = "siteId") @P("siteId") Integer siteId,
      @RequestParam(name = "versionIds") @P("versionIds") List<Integer> versionIds,
      @ModelAttribute PeriodParameters periodParams) {
    
    // Start and end are taken unchanged from the period parameters; nothing here aligns them to
    // day boundaries.
    LongPair dateRange = new LongPair(periodParams.getStartDate(), periodParams.getEndDate());
    return searchSummaryService.getSummariesStatistics(versionIds, dateRange);
  }

  /**
   * Retrieves the number of search summaries
   *
   * @param siteId the site id
   * @return the number of search summaries
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(value = "api/site/statistics/assistant_search_summaries_no")
  public Long countSearchSummaries(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
    // A null list is tolerated below, which leaves versionIds empty and the range covering only
    // today.
    List<Version> versions = siteService.getVersionList(siteId);
    List<Integer> versionIds = new ArrayList<>();
    // Serves as the upper bound of the range and as the first lower bound, so a site with no
    // earlier installs queries today only.
    long today = DateUtils.startOfDay(System.currentTimeMillis());
    long startDate = today;
    if (versions != null) {
      for (Version version : versions) {
        versionIds.add(version.getVersionId());
        // Compares the raw install time with the current lower bound, so after the loop startDate
        // is the UTC day start of the earliest install before today; installs on day 10 at 15:00
        // and day 3 at 09:00 give day 3 at 00:00 UTC.
        if (version.getInstallDate() < startDate) {
          startDate = DateUtils.startOfDayUtc(version.getInstallDate());
        }
      }
    }
    LongPair dateRange = new LongPair(startDate, today);
    List<AssistantSearchSummariesStatistics> statistics = searchSummaryService.getSummariesStatistics(versionIds, dateRange);
    // Adds the summary count of every returned row, so the total spans all versions and days in
    // the range.
    long result = 0;
    for (AssistantSearchSummariesStatistics statistic : statistics) {
      result += statistic.getAssistantSearchSummariesNo();
    }
    return result;
  }

  /**
   * Gets the organization summaries statistics.
   *
   * @param organizationId the organization id
   * @param periodParams the period params
   * @return the organization summaries statistics
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "api/statistics/organization_assistant_search_summaries", produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity<OrganizationSearchSummariesStatisticsDTO> getOrganizationSearchSummariesStatistics(
      @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
      @ModelAttribute PeriodParameters periodParams) {

    // Stays -1 when no organization matches the string ID, and that value is still passed on to
    // the service.
    Integer organizationIntId = -1;
    Optional<Organization> organization = organizationService
        .findOrganization(organizationId);
    if (organization.isPresent()) {
      organizationIntId = organization.get().getId();
    }

    LongPair dateRange = new LongPair(periodParams.getStartDate(), periodParams.getEndDate());
    OrganizationSearchSummariesStatisticsDTO statsDTO = searchSummaryService
        .getOrganizationSummariesStatistics(organizationIntId, dateRange);

    // Sets the JSON content type explicitly, matching the produces attribute of the mapping.
    return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(statsDTO);
  }
}
