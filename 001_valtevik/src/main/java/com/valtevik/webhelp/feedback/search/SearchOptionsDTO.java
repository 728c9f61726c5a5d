package com.valtevik.webhelp.feedback.search;

/**
 * DTO for the state of the search.
 */
public class SearchOptionsDTO {
  /**
   * Text search enabled.
   */
  private boolean isTextSearchEnabled;

  /**
   * Search summary enabled.
   */
  private boolean isSearchSummaryEnabled;

  /**
   * Constructor
   * @param isTextSearchEnabled true if text search is enabled.
   * @param isSearchSummaryEnabled true if search summary is enabled.
   */
  public SearchOptionsDTO(boolean isTextSearchEnabled, boolean isSearchSummaryEnabled) {
    // TextSearchService only sets the summary flag to true when the text search flag is also true,
    // so a true summary with false text search never reaches the client.
    this.isTextSearchEnabled = isTextSearchEnabled;
    this.isSearchSummaryEnabled = isSearchSummaryEnabled;
  }

  /**
   * @return true if text search is enabled.
   */
  public boolean isTextSearchEnabled() {
    return isTextSearchEnabled;
  }

  /**
   * @return true if search summary is enabled.
   */
  public boolean isSearchSummaryEnabled() {
    return isSearchSummaryEnabled;
  }
}
