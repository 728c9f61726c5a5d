package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.site.SiteRole;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user who contributed on a site, with the number of questions and answers posted there.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserCommunityDTO {

  private Integer userId;

  private String name;

  private String email;

  private UserAvatar avatar;

  /**
   * The registration date, in milliseconds.
   */
  private long date;

  private SiteRole siteRole;

  private OrganizationRoles organizationRole;

  private Integer questions;

  private Integer answers;
}
