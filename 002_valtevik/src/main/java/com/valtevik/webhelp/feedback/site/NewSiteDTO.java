package com.valtevik.webhelp.feedback.site;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Newly created site and publication version ids.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class NewSiteDTO {
  /**
   * Id of the newly created site
   */
  private Integer siteId;

  /**
   * The publication version id
   */
  private Integer versionId;
}
