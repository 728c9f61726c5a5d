package com.valtevik.webhelp.feedback.analytics.stats;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.Version;

import java.util.List;

/**
 * Pairs a site with the versions whose statistics are computed for it, and optionally the user's
 * role in that site.
 */
public class SiteVersions {
  /**
   * The site for which we compute the version stats.
   */
  private Site site;
  /**
   * The versions for which we compute the statistics.
   */
  private List<Version> versions;
  
  /**
   * The user role in the site. 
   */
  private SiteUserRole userRole;
  
  /**
   * This constructor leaves the user role null.
   */
  public SiteVersions(Site site, List<Version> versions) {
    this.site = site;
    this.versions = versions;
  }
  
  public SiteVersions(Site site, List<Version> versions, SiteUserRole userRole) {
    this.site = site;
    this.versions = versions;
    this.userRole = userRole;
  }

  public Site getSite() {
    return site;
  }

  public List<Version> getVersions() {
    return versions;
  }

  public SiteUserRole getUserRole() {
    return userRole;
  }
}
