package com.valtevik.webhelp.feedback.search.otss;

import java.util.LinkedHashSet;

import lombok.Data;

@Data
public class SearchFacetDTO {

  /**
   * Facet key
   */
  private String key;

  /**
   * Facet display name
   */
  private String title;

  /**
   * Facet categories
   */
  private LinkedHashSet<SearchFacetDTO> categories;
}
