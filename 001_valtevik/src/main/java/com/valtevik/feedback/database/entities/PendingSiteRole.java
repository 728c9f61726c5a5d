/*
 * Stores a role change waiting to be applied to a user on a site, keyed by the embedded
 * site-user-role id, with the new role name and a timestamp. PendingSiteRoleRepository finds these
 * rows by that timestamp or by the key's site id.
 */
package com.valtevik.feedback.database.entities;

import java.sql.Timestamp;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

@Entity(name = "pending_site_roles")
public class PendingSiteRole {

  /**
   * Composite key. The repository navigates into it through the siteId property.
   */
  @EmbeddedId
  private SiteUserRoleID id;

  @Column(name = "newRole")
  private String newRole;

  /**
   * Compared with a cutoff by findByDateLessThan, so rows older than the cutoff can be selected.
   */
  private Timestamp date;

  public SiteUserRoleID getId() {
    return id;
  }

  public String getNewRole() {
    return newRole;
  }

  public Timestamp getDate() {
    return date;
  }

  public void setId(SiteUserRoleID id) {
    this.id = id;
  }

  public void setNewRole(String newRole) {
    this.newRole = newRole;
  }

  public void setDate(Timestamp date) {
    this.date = date;
  }

  public PendingSiteRole(SiteUserRoleID id, String newRole, Timestamp date) {
    super();
    this.id = id;
    this.newRole = newRole;
    this.date = date;
  }

  public PendingSiteRole() {
    super();
  }
}
