/*
 * Copies per-site assistant thread statistics from the database entity into two client-facing
 * shapes. The list conversion maps each entity one-to-one through a private field copier and keeps
 * input order, while the single conversion fills a smaller AIThreadsDTO with only the feedback
 * counts, error count, site and thread count. No state is shared between calls, and each call
 * builds new objects.
 */
package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatisticsForSite;
import com.valtevik.webhelp.feedback.site.AIThreadsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Threads statistics data transfer object converter.
 */

public class ThreadsStatisticsDTOConverter {
  /**
   * Converts the provided entity list to DTOs that communicate with client-side.
   * @param assistantThreadsStatisticsForSites the list to convert
   * @return list of {@link AssistantThreadsStatsDTO} objects
   */
  public static List<AssistantThreadsStatsDTO> convert(List<AssistantThreadsStatisticsForSite> assistantThreadsStatisticsForSites){
    // Presized to the input size; an empty input list yields an empty result, and a null list
    // throws NullPointerException at size().
    List<AssistantThreadsStatsDTO> converted = new ArrayList<>(assistantThreadsStatisticsForSites.size());

    for (AssistantThreadsStatisticsForSite assistantThreadsStatisticsForSite : assistantThreadsStatisticsForSites) {
      // Each input element yields exactly one DTO at the same position, so result index i always
      // corresponds to input index i; a null element fails inside toStatsDTO on its first getter
      // call.
      converted.add(toStatsDTO(assistantThreadsStatisticsForSite));
    }
    return converted;
  }

  private static AssistantThreadsStatsDTO toStatsDTO(AssistantThreadsStatisticsForSite siteData){
    // Builds a fresh DTO per entity; the eleven setters below pass each value across unchanged,
    // with no checks, rounding or defaults.
    AssistantThreadsStatsDTO statsDTO = new AssistantThreadsStatsDTO();

    statsDTO.setAssistantRepliesAverage(siteData.getAssistantRepliesAverage());
    statsDTO.setAssistantThreadsNo(siteData.getAssistantThreadsNo());
    statsDTO.setAssistantUsersNo(siteData.getAssistantUsersNo());
    statsDTO.setInaccurateRepliesNo(siteData.getInaccurateRepliesNo());
    statsDTO.setNotUsefulRepliesNo(siteData.getNotUsefulRepliesNo());
    statsDTO.setSite(siteData.getSite());
    statsDTO.setThreadsPerUser(siteData.getThreadsPerUser());
    statsDTO.setThreadsWithErrors(siteData.getThreadsWithErrors());
    statsDTO.setTotalTokens(siteData.getTotalTokens());
    statsDTO.setTotalTokensAverage(siteData.getTotalTokensAverage());
    statsDTO.setUsefulRepliesNo(siteData.getUsefulRepliesNo());

    return statsDTO;
  }

  /**
   *  Converts assistant threads statistics for a site into an {@link AIThreadsDTO}.
   * 
   * @param dbAssistantThreadsStatisticsForSite the site statistics to convert
   * @return the converted {@link AIThreadsDTO}
   */
  public static AIThreadsDTO convertSiteStatisticsToAIThreadsDTO(AssistantThreadsStatisticsForSite dbAssistantThreadsStatisticsForSite) {
    // Threads data
    AIThreadsDTO convertedAssistantThreadsData = new AIThreadsDTO();
    convertedAssistantThreadsData.setInaccurateRepliesNo(dbAssistantThreadsStatisticsForSite.getInaccurateRepliesNo());
    convertedAssistantThreadsData.setNotUsefulRepliesNo(dbAssistantThreadsStatisticsForSite.getNotUsefulRepliesNo());
    convertedAssistantThreadsData.setSite(dbAssistantThreadsStatisticsForSite.getSite());
    // The entity's assistantThreadsNo becomes threadsNo here; averages, token totals, user counts
    // and threads per user are left out of this shape.
    convertedAssistantThreadsData.setThreadsNo(dbAssistantThreadsStatisticsForSite.getAssistantThreadsNo());
    convertedAssistantThreadsData.setThreadsWithErrors(dbAssistantThreadsStatisticsForSite.getThreadsWithErrors());
    convertedAssistantThreadsData.setUsefulRepliesNo(dbAssistantThreadsStatisticsForSite.getUsefulRepliesNo());
    return convertedAssistantThreadsData;
  }
}
