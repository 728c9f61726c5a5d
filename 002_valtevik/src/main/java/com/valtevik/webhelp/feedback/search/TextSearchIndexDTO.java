/*
 * Carries one text search index's id, status, last indexed time and log-file flag, built only
 * through the Lombok builder.
 */
package com.valtevik.webhelp.feedback.search;

import com.valtevik.webhelp.feedback.search.otss.IndexStatus;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
public class TextSearchIndexDTO {

  private Long searchIndex;
  private IndexStatus status;
  private long lastIndexedDate;
  private boolean indexHasLogFile;
  /**
   * Builder.Default keeps "en" and 0 unless the builder sets them; an explicit null replaces the
   * default.
   */
  @Builder.Default
  private String language = "en";
  @Builder.Default
  private Integer automaticIndexingTriggerPeriod = 0;

}
