package com.valtevik.webhelp.feedback.search;

import com.valtevik.webhelp.feedback.search.otss.IndexStatus;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Instances come only from the Lombok builder. Unset fields keep Java defaults (null status,
 * lastIndexedDate 0). Language and trigger period fall back to the defaults below.
 */
@Builder
@Getter
@ToString
public class TextSearchIndexDTO {

  /**
   * The index ID assigned by the search service.
   */
  private Long searchIndex;
  
  /**
   * The index creation status
   */
  private IndexStatus status;
  
  /**
   * The last indexed date.
   */
  private long lastIndexedDate;

  /**
   * The documentation language.
   */
  @Builder.Default
  private String language = defaultLanguage();

  /**
   * Number of hours in which the indexing will be performed automatically by the server.
   */
  @Builder.Default
  private Integer automaticIndexingTriggerPeriod = defaultAutomaticIndexingTriggerPeriod();

  /**
   * @return The default language to return.
   */
  private static String defaultLanguage() {
    return "en";
  }

  /**
   * @return The number of hours in which the automatic indexing is scheduled.
   */
  private static Integer defaultAutomaticIndexingTriggerPeriod() {
    return 0;
  }
}
