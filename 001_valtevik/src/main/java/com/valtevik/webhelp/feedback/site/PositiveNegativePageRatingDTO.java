/*
 * A PageRatingDTO variant that reports positive and negative votes as separate Integer fields
 * instead of the inherited ratingValue pair.
 */
package com.valtevik.webhelp.feedback.site;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Setter
@Getter
public class PositiveNegativePageRatingDTO extends PageRatingDTO {
  private Integer positiveRatingValue;
  private Integer negativeRatingValue;

  public PositiveNegativePageRatingDTO(String page, String pageTitle, String defaultBaseUrl,
      String version, Integer versionId, Integer positiveRatingValue,
      Integer negativeRatingValue, Long feedbackMessagesNumber, Long sitePageId) {
    // The inherited ratings are fixed at 0L and isDeleted at false; because 0L is not null,
    // NON_NULL still writes both zero ratings to JSON.
    super(page, pageTitle, defaultBaseUrl, version, versionId, false, 0L, 0L, feedbackMessagesNumber, sitePageId);
    this.positiveRatingValue = positiveRatingValue;
    this.negativeRatingValue = negativeRatingValue;
  }
}
