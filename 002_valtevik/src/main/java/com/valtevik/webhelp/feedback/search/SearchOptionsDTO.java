package com.valtevik.webhelp.feedback.search;

/**
 * DTO containing search options.
 */
public class SearchOptionsDTO {

  /**
   * Determines if the text search option is enabled.
   */
  private boolean isTextSearchEnabled;

  /**
   * Determines if the search summary option is enabled.
   * The search summary option is disabled when the text search option is disabled.
   */
  private boolean isSearchSummaryEnabled;

  /**
   * Determines if the selected base URL is valid.
   * A base URL is checked against the default base URL of the version.
   */
  private boolean isValidSiteBaseUrl;

  /**
   * Constructor for SearchOptionsDTO.
   *
   * @param isTextSearchEnabled  whether the text search option is enabled.
   * @param isSearchSummaryEnabled whether the search summary option is enabled.
   * @param isValidSiteBaseUrl    whether the base URL is valid.
   */
  public SearchOptionsDTO(boolean isTextSearchEnabled, boolean isSearchSummaryEnabled, boolean isValidSiteBaseUrl) {
    // Values are stored as given. The rule that summary is off when text search is off is applied
    // by getSearchOptions, not here. All three are false when the search service is unavailable.
    this.isTextSearchEnabled = isTextSearchEnabled;
    this.isSearchSummaryEnabled = isSearchSummaryEnabled;
    this.isValidSiteBaseUrl = isValidSiteBaseUrl;
  }

  public boolean isTextSearchEnabled() {
    return isTextSearchEnabled;
  }

  public boolean isSearchSummaryEnabled() {
    return isSearchSummaryEnabled;
  }

  public boolean isValidSiteBaseUrl() {
    return isValidSiteBaseUrl;
  }
}
