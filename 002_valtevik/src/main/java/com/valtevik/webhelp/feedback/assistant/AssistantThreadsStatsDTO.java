package com.valtevik.webhelp.feedback.assistant;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * Null fields are left out of the JSON, so stats that were never set are absent rather than sent
 * as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
/**
 * DTO containing stats for threads marked as related to AI feature
 *
 */
public class AssistantThreadsStatsDTO {

  String site;
  Long assistantThreadsNo;
  Double assistantRepliesAverage;
  Long threadsWithErrors;
  Long totalTokens;
  Double totalTokensAverage;
  Double threadsPerUser;
  Long assistantUsersNo;
  Long notUsefulRepliesNo;
  Long usefulRepliesNo;
  Long inaccurateRepliesNo;
}
