package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a summary of the site comments count and the community user count.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SiteSummaryDTO {

  /**
   * The all-args constructor takes the fields in this order, so reordering them changes its
   * signature.
   */
  private SiteCommentsCount siteCommentsCount;
  private Integer communityUserCount;

}
