package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatistics;
import com.valtevik.webhelp.feedback.analytics.PeriodParameters;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteService;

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
 * Handles requests that are sent to the assistant search summaries statistics endpoints.
 */
@RestController
public class AssistantSearchSummariesController {
  /**
   * The assistant search summaries service.
   */
  @Autowired
  private AssistantSearchSummaryService chatbotSearchService;
  
  /**
   * The site service.
   */
  @Autowired
  private SiteService siteService;
  
  /**
   * Provides access to the organization data.
   */
  @Autowired
  private OrganizationService organizationService;
  
  /**
   * 
   * Gets the list of assistant search summaries statistics in the site, for the given
   * versions and time interval.
   * 
   * @param siteId The site id.
   * @param versionIds versions for which we want statistics.
   * @param periodParameters The start and end dates (epoch times) to consider.
   * @return The assistant search summaries statistics list.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND"
      + " versionsBelongsToSite(#versionIds, #siteId)")
   @GetMapping(value = "api/statistics/assistant_search_summaries")
   public List<AssistantSearchSummariesStatistics> getAssistantSearchSummariesStatistics(
       @RequestParam(name = "siteId") @P("siteId") Integer siteId,
       @RequestParam(name = "versionIds") @P("versionIds") List<Integer> versionIds,
       @ModelAttribute PeriodParameters periodParameters) {

     // Access needs the site admin role and the versions must pass versionsBelongsToSite; the
     // period is forwarded to the service unchanged.
     LongPair checkedHoursInterval = new LongPair(
         periodParameters.getStartDate(), 
         periodParameters.getEndDate());

     return chatbotSearchService.getSearchSummariesStatistics(versionIds, checkedHoursInterval);
   }

   /**
    * Returns the number of search summaries for the site, within version installation timestamp and now timestamp .
    * 
    * @param siteId The site id.
    * @return the number of search summaries for the site
    */
   @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
   @GetMapping(value = "api/site/statistics/assistant_search_summaries_no")
   public Long getAssistantSearchSummariesNo(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
     // The interval ends at midnight UTC today and starts at midnight UTC of the earliest install
     // day of a version installed before that. Every site version id is queried.
     List<Version> siteVersions = siteService.getVersionsForSite(siteId);
     List<Integer> versionIds = new ArrayList<>();
     // For a call at 09:10 UTC the end is 00:00 UTC of that day.
     long endTimestamp = DateUtils.startOfDayUtc(System.currentTimeMillis());
     long startTimestamp = endTimestamp;
     // Null versions leave the id list empty and start equal to end, so the interval has zero
     // length.
     if (siteVersions != null) {
       for(Version version : siteVersions) {
         versionIds.add(version.getVersionId());
         // Versions installed today or later still add their id but do not move the start.
         if(version.getInstallDate() < startTimestamp) {
           startTimestamp = DateUtils.startOfDayUtc(version.getInstallDate());
         }
       }
     }
     LongPair dates = new LongPair(
         startTimestamp, 
         endTimestamp);
     List<AssistantSearchSummariesStatistics> siteStatisticsList = chatbotSearchService.getSearchSummariesStatistics(versionIds, dates);
     // Adds the summary counts of all returned entries; an empty result gives 0.
     long searchSummariesNo = 0;
     for(AssistantSearchSummariesStatistics siteStatistics : siteStatisticsList) {
       searchSummariesNo += siteStatistics.getAssistantSearchSummariesNo();
     }
     return searchSummariesNo;
   }
   
   /**
    * Requires the organization admin role on the organization id from the request; the service
    * then gets the internal numeric id.
    */
   @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
   @GetMapping(value = "api/statistics/organization_assistant_search_summaries", produces = MediaType.APPLICATION_JSON_VALUE)
   public ResponseEntity<OrganizationSearchSummariesStatisticsDTO> getOrganizationAssistantSearchSummariesStatistics(
       @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
       @ModelAttribute PeriodParameters periodParameters) {
     // An unknown organization id leaves -1, which is passed on to the service rather than failing
     // the request.
     Integer currentOrganizationId = -1;
     Optional<Organization> organizationOpt = organizationService.findOrganization(organizationId);
     if (organizationOpt.isPresent()) {
       currentOrganizationId = organizationOpt.get().getId();
     }
     LongPair dates = new LongPair(
         periodParameters.getStartDate(), 
         periodParameters.getEndDate());
     OrganizationSearchSummariesStatisticsDTO organizationSearchSummariesStatisticsDTO = chatbotSearchService.getOrganizationStatistics(
         currentOrganizationId, 
         dates);
     return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(organizationSearchSummariesStatisticsDTO);
   }
}
