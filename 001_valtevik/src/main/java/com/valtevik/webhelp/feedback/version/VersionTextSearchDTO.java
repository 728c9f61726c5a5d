/*
 * Carries one version's search feature flags and language. Lombok generates accessors and both
 * constructors, so field order fixes the all-args constructor's parameter order.
 */
package com.valtevik.webhelp.feedback.version;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VersionTextSearchDTO {
  private int versionId;
  private boolean textSearchEnabled;
  private String language;
  private boolean semanticSearchEnabled;
  private boolean chatBotEnabled;
  private boolean searchSummaryEnabled;
  private boolean chatBotDebugModeEnabled;
}
