package com.valtevik.webhelp.feedback.version;

import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO that carries the version details and the user details.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VersionUserDTO {
  
  /**
   * The all-args constructor takes version, user, then siteUserRole, in declaration order.
   */
  private VersionDTO version;
  
  private UserInfoDTO user;
  
  private SiteRole siteUserRole;
}
