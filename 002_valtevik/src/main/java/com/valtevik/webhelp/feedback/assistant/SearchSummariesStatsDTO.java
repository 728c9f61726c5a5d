package com.valtevik.webhelp.feedback.assistant;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * Searches summaries data transfer object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class SearchSummariesStatsDTO {
  /**
   * The site.
   */
  String site;
  /**
   * Number of assistant search summaries on the site.
   */
  Long assistantSearchSummariesNo;
  /**
   * Number of search summaries with result.
   */
  Long searchSummariesWithResult;
  /**
   * Number of search summaries associated with chat
   */
  Long searchSummariesContinuedInChat;
  /**
   * Average token usage
   */
  Double totalTokensAverage;
  /**
   * Total tokens number
   */
  Long totalTokens;
}
