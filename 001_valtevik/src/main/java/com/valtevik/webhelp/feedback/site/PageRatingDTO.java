/*
 * One rating row per page, with its title, version, vote counts and feedback count; null fields
 * are left out of JSON output, but the primitive isDeleted always appears.
 */
package com.valtevik.webhelp.feedback.site;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Setter
@Getter
public class PageRatingDTO {
  private String page;
  private String pageTitle;
  private String defaultBaseUrl;
  private String version;
  private Integer versionId;
  private boolean isDeleted;
  private Long ratingValue;
  private Long oppositeRatingValue;
  private Long feedbackMessagesNumber;
  private Long sitePageId;
}
