/*
 * Holds one version together with its site and an organization token. Lombok supplies accessors,
 * equality, and empty and all-field constructors.
 */
package com.valtevik.webhelp.feedback.version;

import com.valtevik.webhelp.feedback.site.SiteDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VersionSettingsDTO {
  /**
   * The version.
   */
  private VersionDTO version;
  /**
   * The site.
   */
  private SiteDTO site;
  /**
   * Organization token.
   */
  private String organizationToken;
}
