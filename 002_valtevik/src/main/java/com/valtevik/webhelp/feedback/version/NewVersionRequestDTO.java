/*
 * Extends the shared version fields with the site the new version belongs to, which must be given,
 * plus feature flags for search, the chatbot and summaries.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class NewVersionRequestDTO extends BaseVersionRequestDTO {

  /**
   * These primitive flags default to false when they are left unset.
   */
  private boolean textSearchEnabled;
  private String textSearchLanguage;
  private boolean semanticSearchEnabled;
  private boolean chatBotEnabled;
  private boolean chatBotDebugModeEnabled;
  private boolean searchSummaryEnabled;

  @NotNull
  private Integer siteId;
}
