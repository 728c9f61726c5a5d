/*
 * A facet with key and title, whose categories nest further facets in an ordered, duplicate-free
 * set.
 */
package com.valtevik.webhelp.feedback.search.otss;

import java.util.LinkedHashSet;

import lombok.Data;

@Data
public class SearchFacetDTO {

  
  private String key;
  private String title;
  private LinkedHashSet<SearchFacetDTO> categories;
  
}
