package com.valtevik.webhelp.feedback.search.otss;

/**
 * Collection of URLs for interacting with Search API.
 */
public abstract class SearchApiPaths {
  
  /**
   * Holds constants only; the private constructor and the abstract modifier together keep the
   * class from being instantiated. Each {0} in the paths below is a single placeholder, such as an
   * index name, to be filled in before the path is used.
   */
  private SearchApiPaths() {}
  
  /**
   * Base path of the HTML indexes.
   */
  public static final String INDEXES_PATH          = "/indexes/html";
  
  /**
   * Retrieve information about an index.
   */
  public static final String INDEX_PATH            = "/indexes/html/{0}";
  
  /**
   * Retrieve status information about an index.
   */
  public static final String INDEX_STATUS_PATH     = "/indexes/html/{0}/status";
  
  /**
   * Perform a search operation.
   */
  public static final String SEARCH_PATH           = "search/html/{0}";
  
  /**
   * Retrieve query completion suggestions.
   */
  public static final String SEARCH_COMPLETION_RESULTS_PATH           = "search/html/{0}/completion-results";
  
  /**
   * Fetch details about supported languages.
   */
  public static final String LANGUAGES_PATH        = "/indexes/html/languages";
  
  /**
   * Work with scheduling operations for indexing.
   */
  public static final String SCHEDULE_PERIOD_PATH              = "/indexes/html/schedule-period";
  
  /**
   * Disable automatic indexing for an index.
   */
  public static final String DISABLE_AUTOMATIC_INDEXING_PATH   = "/indexes/html/disable-automatic-indexing/{0}";

  /**
   * Retrieve the list of facets of an index.
   */
  public static final String FACETS_PATH           = "indexes/html/{0}/facets";
  
  /**
   * Obtain logs for an index.
   */
  public static final String LOG_PATH              = "indexes/html/{0}/log";
  
  /**
   * Perform a semantic search on the indexes.
   */
  public static final String SEMANTIC_SEARCH_PATH  = "/indexes/html/indexes-semantic-search";
}
