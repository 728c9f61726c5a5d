package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.AssistantSearchSummary;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatistics;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatisticsForSite;
import com.valtevik.feedback.database.repository.AssistantSearchSummariesRepository;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.ArrayList;
import java.util.List;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssistantSearchSummaryService {
  private static final Logger logger = LoggerFactory.getLogger(AssistantSearchSummaryService.class);
  
  @Autowired
  private VersionService versionService;
  
  @Autowired
  private AssistantSearchSummariesRepository searchSummariesRepository;
  
  @Autowired
  private SiteService siteService;
  

  /**
   * Save Assistant search summary
   * @param assistantSearchSummaryDTO {@link AssistantSearchSummaryDTO}
   * @return The saved summary, or null if saving failed
   */
  public AssistantSearchSummary saveSearchSummary(AssistantSearchSummaryDTO assistantSearchSummaryDTO) {
    
    Integer versionId = assistantSearchSummaryDTO.getVersionId();
    
    Version version = versionService.findVersionById(versionId);
    
    AssistantSearchSummary assistantSearchSummary = searchSummariesRepository.findByChatbotId(assistantSearchSummaryDTO.getChatbotId());
    
    // With summaries create a new summary if no summary with the specified chatbot id exists for summaries we merge the summary data with any existing summaries
    // with the same chatbotId depending on the exists errors & invalidated information 
    if (assistantSearchSummary != null) {
      if (assistantSearchSummaryDTO.isError()) {
        assistantSearchSummary.setError(true);
      }
      if (assistantSearchSummaryDTO.isInvalidated()) {
        assistantSearchSummary.setInvalidated(true);
      }
      if (assistantSearchSummaryDTO.isContinuedInChat()) {
        assistantSearchSummary.setContinuedInChat(true);
      }
    } else {
      // A new summary is dated to the start of the current day and starts with zero tokens, so
      // addTokens can add to it directly.
      assistantSearchSummary  = new AssistantSearchSummary();
      assistantSearchSummary.setVersion(version);
      assistantSearchSummary.setChatbotId(assistantSearchSummaryDTO.getChatbotId());
      assistantSearchSummary.setDay(DateUtils.startOfToday());
      assistantSearchSummary.setNoOfTokens(0l);
    }
    
    
    // Save failures are logged and turned into a null return, so callers must check for null.
    try {
      assistantSearchSummary = searchSummariesRepository.save(assistantSearchSummary);
      return assistantSearchSummary;
    } catch (Exception e) {
      logger.error("Failed to save Assistant search summary", e);
    }
    return null;
  }
  
  /**
   * Retrieve per site summaries statistics
   *
   * @param siteIds   The site ids 
   * @param period    The period
   * @return The searchSummaries statistics
   */
  public List<AssistantSearchSummariesStatistics> getSearchSummariesStatistics(List<Integer> siteIds, LongPair period) {
    // Retrieve searchSummaries statistics
    return searchSummariesRepository.getAssistantSearchSummariesStatistics(siteIds, period.getFirst(), period.getSecond());
  }
  
  /**
   * Retrieve search summaries statistics for an organization and its sites
   * 
   * @param organizationId The organization id
   * @param period The period for filtering the searchSummaries created inside the given interval
   * @return The organization and site searchSummaries statistics
   */
  public OrganizationSearchSummariesStatisticsDTO getOrganizationStatistics(Integer organizationId, LongPair period){
    List<Integer> siteIds = new ArrayList<>();
    // With no sites, siteIds stays empty and that empty list is still passed to the repository.
    Iterable<Site> sites = this.siteService.getSitesPaged(organizationId, false);
    if (sites != null) {
      for(Site s : sites) {
        siteIds.add(s.getSiteId());
      }
    } 
    List<AssistantSearchSummariesStatisticsForSite> organizationAssistantSearchSummariesStatistics = this.searchSummariesRepository.getOrganizationAssistantSearchSummariesStatistics(siteIds,
            period.getFirst(), period.getSecond());
    List<SearchSummariesStatsDTO> siteStatistics =
            SearchSummariesDTOConverter.convert(organizationAssistantSearchSummariesStatistics);
    OrganizationSearchSummariesStatisticsDTO organizationStatistics = new OrganizationSearchSummariesStatisticsDTO();
    organizationStatistics.setSiteStatistics(siteStatistics);
    
    // total is set only when at least one site has statistics. Otherwise only the (empty) per-site
    // list is filled.
    if (!organizationAssistantSearchSummariesStatistics.isEmpty()) {
      
      Long assistantSearchSummariesNo = 0l;
      Long searchSummariesContinuedInChat = 0l;
      Long searchSummariesWithResult = 0l;
      Long totalTokens = 0l;
      
      SearchSummariesStatsDTO total = new SearchSummariesStatsDTO();
      
      for (AssistantSearchSummariesStatisticsForSite statistic : organizationAssistantSearchSummariesStatistics) {
        assistantSearchSummariesNo += statistic.getAssistantSearchSummariesNo();
        searchSummariesContinuedInChat += statistic.getSearchSummariesContinuedInChat();
        searchSummariesWithResult += statistic.getSearchSummariesWithResult();
        totalTokens += statistic.getTotalTokens();
      }
      
      total.setAssistantSearchSummariesNo(assistantSearchSummariesNo);
      total.setSearchSummariesContinuedInChat(searchSummariesContinuedInChat);
      total.setSearchSummariesWithResult(searchSummariesWithResult);
      total.setTotalTokens(totalTokens);
      // The average is tokens per summary, for example 1200 tokens over 3 summaries gives 400.0.
      // It falls back to 0 when there are no summaries, which avoids dividing by zero.
      total.setTotalTokensAverage(assistantSearchSummariesNo != 0 ? (double)totalTokens / assistantSearchSummariesNo : 0d);
      organizationStatistics.setTotal(total);
    }
    
    return organizationStatistics;
  }
  
  /**
   * Retrieve each version assistant searchSummaries count for the given site ids, in the given period
   * @param siteIds The site ids
   * @param period The period interval
   * @return The assistant searchSummaries count for each version of the given sites in the given period
   */
  public List<AssistantSearchSummariesCountByVersion> getSearchSummariesCountByVersion(List<Integer> siteIds, LongPair period){
    return this.searchSummariesRepository.findEachVersionAssistantSearchSummariesCountFor(siteIds, period.getFirst(), period.getSecond()); 
  }
  
  /**
   * Count the search summaries of all versions of the given site, in the given period
   * @param site The site
   * @param period The period interval
   * @return The search summaries count
   */
  public Long countSearchSummariesForSite(Site site, LongPair period){
    // A site with no versions gives an empty id list, which is still passed to the count query.
    List<Version> versions = this.siteService.getVersionsForSite(site.getSiteId());
    List<Integer> versionIds = new ArrayList<>();
    for(Version ver : versions) {
      versionIds.add(ver.getVersionId());
    }
    return this.searchSummariesRepository.countByVersionsAndDateInterval(versionIds, period.getFirst(), period.getSecond());
  }

  @Transactional
  public void deleteByVersion(Version version){
    this.searchSummariesRepository.deleteAllByVersion(version);
  }

  /**
   * Adds tokens to an existing search summary matched by chatbotId.
   * @param versionId The versionId of the summary
   * @param chatbotId The chat bot id of the summary
   * @param tokens    The token number to add to the original tokens number of the summary
   */
  public void addTokens(Integer versionId, String chatbotId, long tokens){
    AssistantSearchSummary summary = searchSummariesRepository.findByChatbotId(chatbotId);
    if(summary == null){
      summary = saveSearchSummary(new AssistantSearchSummaryDTO(versionId, chatbotId, false, false, false));
    }

    // A null here means the creation above failed to save. The tokens are then dropped and only a
    // debug message is logged.
    if(summary != null){
      summary.setNoOfTokens(summary.getNoOfTokens() + tokens);
      // Unlike saveSearchSummary, exceptions from this save are not caught and reach the caller.
      searchSummariesRepository.save(summary);
    } else {
      if(logger.isDebugEnabled()){
        logger.debug("Unable to find the search summary for id " + chatbotId);
      }
    }

  }
  
}
