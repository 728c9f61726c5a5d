package com.valtevik.webhelp.feedback.analytics;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A version offered in the statistics filters: its id, label and whether it was deleted.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class VersionStatisticsOptionDTO {
  private Integer id;
  private String name;
  private Boolean deleted;
}
