/*
 * Holds per-site counts of threads and reply ratings for JSON output.
 */
package com.valtevik.webhelp.feedback.site;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates the accessors and toString; Jackson leaves any null field out of the JSON.
 */
@Setter
@Getter
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AIThreadsDTO {
  private String site;
  private Long threadsNo;
  private Long notUsefulRepliesNo;
  private Long usefulRepliesNo;
  private Long threadsWithErrors;
  private Long inaccurateRepliesNo;
}
