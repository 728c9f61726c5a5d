package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contains data which displays statistics about a site saved version.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SiteSummaryDTO {

  /**
   * Comments count.
   */
  private SiteCommentsCount siteCommentsCount;
  
  /**
   * Community registered users count.
   */
  private Integer communityUserCount;
}
