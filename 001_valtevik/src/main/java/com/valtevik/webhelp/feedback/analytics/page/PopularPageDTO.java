package com.valtevik.webhelp.feedback.analytics.page;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A page in the ranking of a site's pages: the page, its version, and its page views and comments
 * in the period (a count that was not computed is left out).
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PopularPageDTO {
  private Long pageId;
  private String title;
  private String relPath;
  private Integer versionId;
  private String version;
  private Long pageViews;
  private Long comments;
}
