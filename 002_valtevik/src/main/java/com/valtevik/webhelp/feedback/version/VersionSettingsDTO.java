package com.valtevik.webhelp.feedback.version;

import com.valtevik.webhelp.feedback.site.SiteDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A DTO containing the data for the entire status of a site version.
 * <br><br>
 * It contains the information relative to the version, the site, and the organization.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VersionSettingsDTO {
  
  /**
   * The site version settings.
   */
  private VersionDTO version;
  
  /**
   * The site settings.
   */
  private SiteDTO site;
  
  /** The token uniquely identifying the organization of the version. */
  private String organizationToken;

}
