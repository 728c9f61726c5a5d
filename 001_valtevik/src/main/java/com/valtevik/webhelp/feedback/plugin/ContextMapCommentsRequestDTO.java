package com.valtevik.webhelp.feedback.plugin;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Keeps together the filtering option and options for fetching the comments.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ContextMapCommentsRequestDTO {
  /**
   * The map URLs
   */
  private List<String> locations;
  
  /**
   * The filter options.
   */
  private OxygenCommentsFilterDTO filter;
  
  /**
   * The page number.
   */
  private int pageNumber;
  
  /**
   * The page size to display.
   */
  private int pageSize;
}
