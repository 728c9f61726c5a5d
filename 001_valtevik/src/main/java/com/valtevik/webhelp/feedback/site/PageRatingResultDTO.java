/*
 * Wraps a list of PageRatingDTO rows together with an int page count and a long element count.
 */
package com.valtevik.webhelp.feedback.site;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageRatingResultDTO {
  private List<PageRatingDTO> ratedPages;
  private int numberOfPages;
  private long numberOfElements;
}
