package com.valtevik.webhelp.feedback.search.otss;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Represents the response from a search request.
 * <p>
 * Includes search results, pagination details, highlighted tokens, and document facet counts.
 * </p>
 */
@Data
public class SearchResponseDTO {

  /**
   * The identifier of this search response.
   */
  private long id;

  /**
   * The number of returned documents per page.
   */
  private int pageSize;

  /**
   * The current page number for paginated results.
   */
  private int currentPage;

  /**
   * The total number of matching documents.
   */
  private int totalHits;

  /**
   * The list of matched documents.
   */
  private List<SearchDocument> documents;

  /**
   * The list of tokens that matched the search query.
   */
  private List<String> highlightTokens;

  /**
   * A map containing the count of matching documents for each facet.
   */
  private Map<String, Integer> matchingDocumentFacetCount;
}
