/*
 * Pairs one recipient with the sites they get assistant thread statistics for, plus a flag for an
 * organization admin or owner role. AiThreadsNotificationTask builds one per recipient and fills
 * its sites through getSites.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.List;

public class AdminToSitesMapping {

  private Recipient admin;

  private List<Site> sites;

  private Boolean organizationAdmin;

  public Recipient getAdmin() {
    return admin;
  }

  /**
   * Returns the stored list itself, so callers that add to it grow this mapping.
   */
  public List<Site> getSites() {
    return sites;
  }

  public Boolean getOrganizationAdmin() {
    return organizationAdmin;
  }

  public AdminToSitesMapping(Recipient admin, List<Site> sites, Boolean organizationAdmin) {
    this.admin = admin;
    this.sites = sites;
    this.organizationAdmin = organizationAdmin;
  }

  @Override
  public String toString() {
    return "AdminToSitesMapping(admin=" + this.getAdmin() + ", sites=" + this.getSites() + ", isOrganizationAdmin=" + this.getOrganizationAdmin() + ")";
  }
}
