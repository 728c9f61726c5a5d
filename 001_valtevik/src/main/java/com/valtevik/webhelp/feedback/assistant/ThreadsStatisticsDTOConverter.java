/*
 * Maps per-site assistant thread statistics rows onto AssistantThreadsStatsDTO objects, one DTO
 * per row, keeping the input order.
 */
package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatisticsForSite;

import java.util.ArrayList;
import java.util.List;

public class ThreadsStatisticsDTOConverter {

  /**
   * Convert the stats model to DTO
   * @param assistantThreadsStatistics The list of stats
   * @return list of DTOs
   */
  public static List<AssistantThreadsStatsDTO> convert(List<AssistantThreadsStatisticsForSite> assistantThreadsStatistics) {
    // The list is presized to the input length, so a null input list throws here, and an empty
    // input gives an empty result.
    List<AssistantThreadsStatsDTO> result = new ArrayList<>(assistantThreadsStatistics.size());
    for (AssistantThreadsStatisticsForSite siteStats : assistantThreadsStatistics) {
      result.add(toStatsDTO(siteStats));
    }
    return result;
  }

  /**
   * Copies all eleven values, including the site, straight across with no conversion or null
   * checks. A value added to the DTO stays unset until it is copied here too.
   */
  private static AssistantThreadsStatsDTO toStatsDTO(AssistantThreadsStatisticsForSite o) {
    AssistantThreadsStatsDTO dto = new AssistantThreadsStatsDTO();
    dto.setAssistantRepliesAverage(o.getAssistantRepliesAverage());
    dto.setAssistantThreadsNo(o.getAssistantThreadsNo());
    dto.setAssistantUsersNo(o.getAssistantUsersNo());
    dto.setInaccurateRepliesNo(o.getInaccurateRepliesNo());
    dto.setNotUsefulRepliesNo(o.getNotUsefulRepliesNo());
    dto.setSite(o.getSite());
    dto.setThreadsPerUser(o.getThreadsPerUser());
    dto.setThreadsWithErrors(o.getThreadsWithErrors());
    dto.setTotalTokens(o.getTotalTokens());
    dto.setTotalTokensAverage(o.getTotalTokensAverage());
    dto.setUsefulRepliesNo(o.getUsefulRepliesNo());
    return dto;
  }
}
