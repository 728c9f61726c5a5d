package com.valtevik.webhelp.feedback.search.otss;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a search request containing various parameters to configure the search behavior.
 *<p>
 *   Defines the search query, pagination settings, highlighting options,
 *   and index fields to use in the search operation.
 *</p>
 */
@Data
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SearchRequestDTO {
  
  /**
   * The main search query string entered by the user.
   */
  private String searchQuery;

  /**
   * Optional facet filters to apply to the search results.
   */
  private List<String> facets;

  /**
   * The current page number for paginated results.
   */
  private Integer currentPage;

  /**
   * The number of search results to display per page.
   */
  private Integer pageSize;

  /**
   * Whether to perform an exact match search.
   */
  private Boolean exactSearch;

  /**
   * The default logical operator to use when combining terms in the search query.
   */
  private String defaultJoinOperator;

  /**
   * Whether to enable result highlighting in the response.
   */
  private Boolean highlight;

  /**
   * The tag to use as a prefix for highlighted terms in the search results.
   */
  private String highlightStartTag;

  /**
   * The tag to use as a suffix for highlighted terms in the search results.
   */
  private String highlightEndTag;

  /**
   * The maximum number of highlight hits to return per result.
   */
  private Integer highlightMaxHitNumber;

  /**
   * The list of fields to include in the search.
   */
  private List<String> indexFields;
}
