package com.valtevik.webhelp.feedback.search.otss;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IndexSemanticSearchDTO {

  /**
   * Index database identifier
   */
  private Long id;

  /**
   * If semantic search is enabled for this index data source
   */
  private boolean semanticSearchEnabled;

  /**
   * Semantic search token
   */
  private String semanticSearchToken;
}
