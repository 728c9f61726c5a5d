/*
 * Pairs per-site search summary statistics with an organization total for JSON; the NON_NULL rule
 * drops null fields from the output.
 */
package com.valtevik.webhelp.feedback.assistant;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class OrganizationSearchSummariesStatisticsDTO {

  @JsonProperty("siteStatistics")
  private List<SearchSummariesStatsDTO> siteStatistics;

  @JsonProperty("total")
  private SearchSummariesStatsDTO total;

}
