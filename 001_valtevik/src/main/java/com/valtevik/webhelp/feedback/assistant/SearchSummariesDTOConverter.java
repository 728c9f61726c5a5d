package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatisticsForSite;

import java.util.ArrayList;
import java.util.List;

/**
 * Search summaries statistics data transfer object converter.
 */
public class SearchSummariesDTOConverter {
  /**
   * Converts the statistics of each site to the DTOs that the client reads.
   * @param statistics the list to convert
   * @return list of {@link SearchSummariesStatsDTO} objects, one per site in input order
   */
  public static List<SearchSummariesStatsDTO> convert(List<AssistantSearchSummariesStatisticsForSite> statistics) {
    List<SearchSummariesStatsDTO> converted = new ArrayList<>(statistics.size());
    for (AssistantSearchSummariesStatisticsForSite siteData : statistics) {
      SearchSummariesStatsDTO statsDTO = new SearchSummariesStatsDTO();
      statsDTO.setSite(siteData.getSite());
      statsDTO.setAssistantSearchSummariesNo(siteData.getAssistantSearchSummariesNo());
      statsDTO.setSearchSummariesWithResult(siteData.getSearchSummariesWithResult());
      statsDTO.setSearchSummariesContinuedInChat(siteData.getSearchSummariesContinuedInChat());
      statsDTO.setTotalTokensAverage(siteData.getTotalTokensAverage());
      statsDTO.setTotalTokens(siteData.getTotalTokens());
      converted.add(statsDTO);
    }
    return converted;
  }
}
