/*
 * Holds a search query with facet filters, paging, exact or joined matching, and highlight
 * options; both constructors are private, so the Lombok builder is the only way to create one.
 */
package com.valtevik.webhelp.feedback.search.otss;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SearchRequestDTO {

  private String searchQuery;

  /**
   * Boxed fields such as this list stay null when the builder leaves them unset.
   */
  private List<String> facets;

  private Integer currentPage;

  private Integer pageSize;

  private Boolean exactSearch;

  private String defaultJoinOperator;

  private Boolean highlight;
  
  private String highlightStartTag;
  
  private String highlightEndTag;
  
  private Integer highlightMaxHitNumber;
}
