package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.AssistantSearchSummary;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatistics;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatisticsForSite;
import com.valtevik.feedback.database.repository.AssistantSearchSummariesRepository;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssistantSearchSummaryService {

  private static final Logger LOGGER = LoggerFactory.getLogger(AssistantSearchSummaryService.class);

  @Autowired
  private VersionService versionService;

  @Autowired
  private AssistantSearchSummariesRepository summariesRepository;
  
  @Autowired
  private SiteServiceImpl siteService;

  /**
   * Saves the given Assistant search summary.
   * 
   * @param summaryDTO The Assistant search summary to save.
   * 
   * @return The saved summary
   */
  public AssistantSearchSummary saveSummary(AssistantSearchSummaryDTO  summaryDTO) {
    // The version is looked up on every call, but it is only attached when a new summary is
    // created. An existing summary keeps its version.
    Integer versionId = summaryDTO.getVersionId();
    Version version = versionService.findVersionById(versionId);
    
    AssistantSearchSummary summary = findByChatbotId(summaryDTO.getChatbotId());
    // Only true values from the DTO are applied, so the flags are sticky. Once error, invalidated
    // or continued-in-chat is set, a later call with false leaves it set.
    if (summary != null) {
      // Update the existing summary.
      if (summaryDTO.isError()) {
        summary.setError(true);
      }
      if (summaryDTO.isInvalidated()) {
        summary.setInvalidated(true);
      }
      if (summaryDTO.isContinuedInChat()) {
        summary.setContinuedInChat(true);
      }
    } else {
      // Summary does not exist. Create a new one.
      summary = new AssistantSearchSummary();
      // A new summary records the version, the chatbot id and the current day.
      summary.setVersion(version);
      summary.setChatbotId(summaryDTO.getChatbotId());
      summary.setDay(DateUtils.getCurrentDay());
      // Tokens start at 0 so addTokens always has a number to add to.
      summary.setNoOfTokens(0l);
    }
    AssistantSearchSummary savedSummary = null;
    // Any save failure is logged and swallowed. The method then returns null, which callers must
    // check; addTokens does.
    try {
      savedSummary = (AssistantSearchSummary) summariesRepository.save(summary);
    } catch (Exception e) {
      LOGGER.error("Failed to save Assistant search summary", e);
    }
    
    return savedSummary;
  }

  /**
   * Retrieves the search summaries statistics within a date interval, for sites with ids in a provided list.
   * 
   * @param siteIds List of site ids
   * @param dateRange The date interval
   * 
   * @return The statistics for each site.
   */
  public List<AssistantSearchSummariesStatistics> getSummariesStatistics(List<Integer> siteIds, LongPair dateRange) {
    return summariesRepository.getAssistantSearchSummariesStatistics(siteIds, dateRange.getStart(), dateRange.getEnd());
  }

  public OrganizationSearchSummariesStatisticsDTO getOrganizationSummariesStatistics(Integer organizationId,
      LongPair dateRange) {
    List<Integer> siteIds = new ArrayList<>();
    // A null result leaves siteIds empty, and the query then runs with an empty list.
    Iterable<Site> sites = siteService.getSitesPaged(organizationId, false);
    if (sites != null) {
      for (Site site : sites) {
        siteIds.add(site.getSiteId());
      }
    }
    List<AssistantSearchSummariesStatisticsForSite> organizationAssistantSearchSummariesStatistics = summariesRepository
        .getOrganizationAssistantSearchSummariesStatistics(siteIds, dateRange.getStart(), dateRange.getEnd());
    
    List<SearchSummariesStatsDTO> siteStatistics = SearchSummariesDTOConverter.convert(organizationAssistantSearchSummariesStatistics);
    OrganizationSearchSummariesStatisticsDTO statsDTO = new OrganizationSearchSummariesStatisticsDTO();
    statsDTO.setSiteStatistics(siteStatistics);
    // With no per-site rows the total stays unset and only the site list is filled.
    if (!organizationAssistantSearchSummariesStatistics.isEmpty()) {
      Long searchSummariesNo = 0l;
      Long searchSummariesContinuedInChat = 0l;
      Long searchSummariesWithResult = 0l;
      Long totalTokens = 0l;

      SearchSummariesStatsDTO totalStats = new SearchSummariesStatsDTO();
      for (AssistantSearchSummariesStatisticsForSite stats : organizationAssistantSearchSummariesStatistics) {
        searchSummariesNo += stats.getAssistantSearchSummariesNo();
        searchSummariesContinuedInChat += stats.getSearchSummariesContinuedInChat();
        searchSummariesWithResult += stats.getSearchSummariesWithResult();
        totalTokens += stats.getTotalTokens();
      }
      totalStats.setAssistantSearchSummariesNo(searchSummariesNo);
      totalStats.setSearchSummariesContinuedInChat(searchSummariesContinuedInChat);
      totalStats.setSearchSummariesWithResult(searchSummariesWithResult);
      
      totalStats.setTotalTokens(totalTokens);
      // This is guarded against zero summaries. For example, 300 tokens over 4 summaries gives
      // 75.0.
      totalStats.setTotalTokensAverage(
          searchSummariesNo != 0 ? ((double)totalTokens) / searchSummariesNo : 0);
      statsDTO.setTotal(totalStats);
    }
    return statsDTO;

  }


  /**
   * Get the Assistant search summaries count for each version of an organization's sites,
   * in a given date interval.
   * 
   * @param orgSiteIds The identifiers of the organization's sites
   * @param dateRange The date range
   * 
   * @return List with the count of Assistant search summaries for each version.
   */
  public List<AssistantSearchSummariesCountByVersion> getSummariesCountByVersion(List<Integer> orgSiteIds, LongPair dateRange) {
    return summariesRepository.findEachVersionAssistantSearchSummariesCountFor(orgSiteIds, dateRange.getStart(), dateRange.getEnd());
  }

  /**
   * Get the Assistant search summaries count for the given site.
   * 
   * @param site The site.
   * @param dateRange The date interval.
   * 
   * @return The count of the Assistant search summaries for the site.
   */
  public Long getSiteSummariesCount(Site site, LongPair dateRange) {
    // Get the versions of the given site.
    List<Version> orgVersions = siteService.getVersionList(site.getSiteId());
  
    List<Integer> versionsIds = new ArrayList<Integer>();
    for (Version version : orgVersions) {
      versionsIds.add(version.getVersionId());
    }
    
    return summariesRepository.countByVersionsAndDateInterval(versionsIds, dateRange.getStart(), dateRange.getEnd());
  }
  
  /**
   * Delete all the assistant search summaries for a version.
   * 
   * @param version Version to delete.
   */
  @Transactional
  public void deleteByVersion(Version version) {
    // This is a derived bulk delete, run inside the transaction opened by @Transactional.
    summariesRepository.deleteAllByVersion(version);
  }

  /**
   * Sum the number of tokens used for the search with the given chatbot Id.
   * 
   * @param versionId The search site version.
   * @param chatbotId The chatbot Id.
   * @param tokens The tokens used by the search action.
   * 
   */
  public void addTokens(Integer versionId, String chatbotId, long tokens) {
    AssistantSearchSummary searchSummary = findByChatbotId(chatbotId);
    // A missing summary is first created with all flags false, so tokens can arrive before
    // saveSummary has been called for this chatbot id.
    if (searchSummary == null) {
      // The search does not exist. Create it.
      searchSummary = saveSummary(new AssistantSearchSummaryDTO(versionId, chatbotId, false, false, false));
    }
    
    // saveSummary returns null when its save fails. The tokens are then dropped and only a debug
    // line is logged.
    if (searchSummary != null) {
      // Update the tokens number.
      searchSummary.setNoOfTokens(searchSummary.getNoOfTokens() + tokens);
      // Unlike in saveSummary, a failure here is not caught and reaches the caller.
      summariesRepository.save(searchSummary);
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Unable to find the search summary for id " + chatbotId);
      }
    }
  }
  
  /**
   * Finds the search summary with given chatbot id
   * 
   * @param chatbotId The chatbot Id
   * 
   * @return The summary with the given id or null if not found.
   */
  public AssistantSearchSummary findByChatbotId(String chatbotId) {
    return summariesRepository.findByChatbotId(chatbotId);
  }
}
