package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents the relationship between a user, a site and the user's role for
 * the respective site.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity(name="site_user_role")
public class SiteUserRole {
  
  /**
   * Composite key of user id and site id, so each user holds at most one role row per site.
   */
  @EmbeddedId
  private SiteUserRoleID id;
  
  /**
   * The site user role.
   */
  @Column(name = "role")
  private String siteRole;
  
}
