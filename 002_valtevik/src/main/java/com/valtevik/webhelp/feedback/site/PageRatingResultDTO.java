package com.valtevik.webhelp.feedback.site;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All the rated pages for a site with the total number of elements.
 * Supports pagination by providing the number of pages.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PageRatingResultDTO {
    /**
     * Rated pages
     */
    private List<PageRatingDTO> ratedPages;
    /**
     * Total number of pages
     */
    private int numberOfPages;
    /**
     * Total number of rated pages
     */
    private long numberOfElements;
}
