/*
 * Holds one site's negative and positive page rating totals under its site id. Fields that are
 * null are omitted when it is serialized.
 */
package com.valtevik.webhelp.feedback.site;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SitePageRatingDTO {
  
  private Integer siteId;
  private Long negativePageRatingValue;
  private Long positivePageRatingValue;

}
