package com.valtevik.webhelp.feedback.assistant;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * A null site list or total is left out of the JSON instead of being written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
/**
 * DTO used to represent the AI threads statistics for an organization
 *
 */
public class OrganizationAssistantThreadsStatisticsDTO {

  @JsonProperty("siteStatistics")
  private List<AssistantThreadsStatsDTO> siteStatistics;

  @JsonProperty("total")
  private AssistantThreadsStatsDTO total;

}
