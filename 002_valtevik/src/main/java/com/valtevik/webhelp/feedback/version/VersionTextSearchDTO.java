package com.valtevik.webhelp.feedback.version;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds whether text search is activated / deactivated for a version.
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VersionTextSearchDTO {
  /**
   * Lombok's all-args constructor follows this field order, so reordering the fields changes its
   * parameter order.
   */
  private int versionId;
  private boolean textSearchEnabled;
  private String language;
  private boolean semanticSearchEnabled;
  private boolean chatBotEnabled;
  private boolean searchSummaryEnabled;
  private boolean chatBotDebugModeEnabled;

}
