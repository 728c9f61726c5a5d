/*
 * One page of results from the text search server, read by TextSearchClient.search; Lombok @Data
 * generates its accessors.
 */
package com.valtevik.webhelp.feedback.search.otss;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SearchResponseDTO {
  private long id;
  private int pageSize;
  private int currentPage;
  private int totalHits;
  private List<SearchDocument> documents;
  private List<String> highlightTokens;
  private Map<String, Integer> matchingDocumentFacetCount;

}
