package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatistics;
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
 * Handles requests that are sent to the assistant threads statistics endpoints.
 */
@RestController
public class AssistantThreadsStatisticsController {
  /**
   * The chatbot threads service.
   */
  @Autowired
  private AssistantThreadService chatbotThreadsService;
  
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
   * Gets the list of assistant threads statistics in the site, for the given
   * versions and time interval.
   * 
   * @param siteId The site id.
   * @param versionIds versions for which we want statistics.
   * @param periodParameters The start and end dates (epoch times) to consider.
   * @return The assistant threads statistics list.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND"
      + " versionsBelongsToSite(#versionIds, #siteId)")
   @GetMapping(value = "api/statistics/assistant_threads")
   public List<AssistantThreadsStatistics> getAssistantThreadsStatistics(
       @RequestParam(name = "siteId") @P("siteId") Integer siteId,
       @RequestParam(name = "versionIds") @P("versionIds") List<Integer> versionIds,
       @ModelAttribute PeriodParameters periodParameters) {

     // Access needs the site admin role and the versions must pass versionsBelongsToSite for this
     // site; the period is passed to the service as given.
     LongPair checkedHoursInterval = new LongPair(
         periodParameters.getStartDate(), 
         periodParameters.getEndDate());

     return chatbotThreadsService.getAssistantThreadsStatistics(versionIds, checkedHoursInterval);
   }
   
   /**
    * Requires the organization admin role on the organization id from the request; the service
    * works with the internal numeric id found for it.
    */
   @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
   @GetMapping(value = "api/statistics/organization_assistant_threads", produces = MediaType.APPLICATION_JSON_VALUE)
   public ResponseEntity<OrganizationAssistantThreadsStatisticsDTO> getOrganizationAssistantThreadsStatistics(
       @RequestParam(name = "organizationId") @P("organizationId") String organizationId,
       @ModelAttribute PeriodParameters periodParameters) {
     // When no organization matches the id, -1 is kept and passed on to the service; the request
     // is not rejected.
     Integer currentOrganizationId = -1;
     Optional<Organization> organizationOpt = organizationService.findOrganization(organizationId);
     if (organizationOpt.isPresent()) {
       currentOrganizationId = organizationOpt.get().getId();
     }
     LongPair dates = new LongPair(
         periodParameters.getStartDate(), 
         periodParameters.getEndDate());
     OrganizationAssistantThreadsStatisticsDTO organizationAssistantThreadsStatisticsDTO = chatbotThreadsService.getOrganizationAssistantThreadsStatistics(
         currentOrganizationId, 
         dates);
     // The content type is set explicitly, matching the JSON declared in the mapping.
     return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(organizationAssistantThreadsStatisticsDTO);
   }

  

   /**
    * Returns the number of assistant threads for the site, within versions installation timestamps and now timestamp .
    * 
    * @param siteId The site id.
    * @return the number of assistant threads for the site
    */
   @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
   @GetMapping(value = "api/site/statistics/assistant_threads_no")
   public Long getAssistantThreadsNo(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
     // The interval ends at midnight UTC of the current day. It starts at the earliest install
     // day of a version installed before that.
     List<Version> siteVersions = siteService.getVersionsForSite(siteId);
     List<Integer> versionIds = new ArrayList<>();
     // For a call at 15:30 UTC, the end is 00:00 UTC of the same day.
     long endTimestamp = DateUtils.startOfDayUtc(System.currentTimeMillis());
     long startTimestamp = endTimestamp;
     // With no versions the id list stays empty and start equals end, giving a zero-length
     // interval.
     if (siteVersions != null) {
       for(Version version : siteVersions) {
         versionIds.add(version.getVersionId());
         // Versions installed today or later still add their id but never move the start.
         if(version.getInstallDate() < endTimestamp) {
           // Snapped to midnight UTC so the whole install day falls inside the interval.
           startTimestamp = Math.min(startTimestamp, DateUtils.startOfDayUtc(version.getInstallDate()));
         }
       }
     }
     LongPair dates = new LongPair(
         startTimestamp, 
         endTimestamp);
     List<AssistantThreadsStatistics> siteStatisticsList = chatbotThreadsService.getAssistantThreadsStatistics(versionIds, dates);
     // Adds the thread counts of every returned entry into one long; an empty list gives 0.
     long threadsNo = 0;
     for(AssistantThreadsStatistics siteStatistics : siteStatisticsList) {
       threadsNo += siteStatistics.getAssistantThreadsNo();
     }
     return threadsNo;
   }
   
   /**
    * Returns the number of assistant users for the site, within versions installation timestamps and now timestamp .
    * 
    * @param siteId The site id.
    * @return the number of assistant users for the site
    */
   @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
   @GetMapping(value = "api/site/statistics/assistant_users_no")
   public Long getAssistantUsersNo(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
     // Same interval as for the thread count: from the earliest version install day to midnight UTC today,
     // with all site versions included.
     List<Version> siteVersions = siteService.getVersionsForSite(siteId);
     List<Integer> versionIds = new ArrayList<>();
     long endTimestamp = DateUtils.startOfDayUtc(System.currentTimeMillis());
     long startTimestamp = endTimestamp;
     // Null versions leave the id list empty and start equal to end.
     if (siteVersions != null) {
       for(Version version : siteVersions) {
         versionIds.add(version.getVersionId());
         if(version.getInstallDate() < endTimestamp) {
           startTimestamp = Math.min(startTimestamp, DateUtils.startOfDayUtc(version.getInstallDate()));
         }
       }
     }
     LongPair dates = new LongPair(
         startTimestamp, 
         endTimestamp);
     List<AssistantThreadsStatistics> siteStatisticsList = chatbotThreadsService.getAssistantThreadsStatistics(versionIds, dates);
     // Adds the user counts of every returned entry; an empty list gives 0.
     long usersNo = 0;
     for(AssistantThreadsStatistics siteStatistics : siteStatisticsList) {
       usersNo += siteStatistics.getAssistantUsersNo();
     }
     return usersNo;
   }
   
}
