package com.valtevik.webhelp.feedback.version;

import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Information about a user in a certain version.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VersionUserDTO {
  /**
   * The version.
   */
  private VersionDTO version;
  /**
   * The user.
   */
  private UserInfoDTO user;
  /**
   * The user role in the site.
   */
  private SiteRole siteUserRole;
}
