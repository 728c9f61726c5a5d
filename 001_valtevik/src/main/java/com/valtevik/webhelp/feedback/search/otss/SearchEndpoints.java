package com.valtevik.webhelp.feedback.search.otss;

/**
 * Text search server endpoints.
 */
public abstract class SearchEndpoints {
  /**
   * Endpoint for indexing methods.
   */
  public static final String INDEXES_URL = "/indexes/html";
  
  /**
   * Endpoint for indexing.
   */
  public static final String INDEX_URL = "/indexes/html/{0}";
  
  /**
   * Endpoint for the status of an index.
   */
  public static final String INDEX_STATUS_URL = INDEX_URL + "/status";
  
  /**
   * Endpoint for searching.
   */
  public static final String SEARCH_URL = "search/html/{0}";
  
  /**
   * Endpoint for completion (suggestion).
   */
  public static final String COMPLETION_RESULTS_URL = SEARCH_URL + "/completion-results";
  
  /**
   * Endpoint for getting the supported languages.
   */
  public static final String LANGUAGES_URL = INDEXES_URL + "/languages";
  
  /**
   * Endpoint for the interval in which the periodic re-index must be done.
   */
  public static final String SCHEDULE_PERIOD_URL = INDEXES_URL + "/schedule-period";
  
  /**
   * Endpoint for disable automatic indexing for an index.
   */
  public static final String DISABLE_AUTO_INDEXING_URL = INDEXES_URL + "/disable-automatic-indexing" + "/{0}";
  
  /**
   * Endpoint for facets.
   */
  public static final String FACETS_URL = "indexes/html" + "/{0}/facets";
  

  /**
   * Only constants live here; the private constructor prevents instances. Each {0} is filled with
   * the index ID through MessageFormat, and the result becomes the path of the request URL,
   * replacing any path in the configured server URL.
   */
  private SearchEndpoints() {
  }
}
