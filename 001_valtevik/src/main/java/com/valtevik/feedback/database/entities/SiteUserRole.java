package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This entity holds the role of a user in a site.
 */
@Entity(name = "site_user_role")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SiteUserRole {

  /**
   * The id of the entity. Consist of the user id and the site id.
   */
  @EmbeddedId
  private SiteUserRoleID id;

  /**
   * The user role in that site.
   */
  @Column(name = "role")
  private String siteRole;

  public SiteUserRoleID getId() {
    return id;
  }

  /**
   * Persisted in column role.
   */
  public String getSiteRole() {
    return siteRole;
  }

  public void setId(SiteUserRoleID id) {
    this.id = id;
  }

  public void setSiteRole(String siteRole) {
    this.siteRole = siteRole;
  }

}
