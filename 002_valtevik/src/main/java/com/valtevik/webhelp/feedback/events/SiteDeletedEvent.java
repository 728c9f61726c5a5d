/*
 * Site-deletion event that adds a set of Recipient entries to the site and owner details held by
 * MessageDetailsEvent, and reports SITE_DELETED.
 */
package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.Set;

public class SiteDeletedEvent extends MessageDetailsEvent {
  /**
   * Kept as the very set passed in; getSites returns that same instance, so later changes made by
   * the caller show through.
   */
  private Set<Recipient> sites;
  
  public SiteDeletedEvent(Object source, String siteId, String siteName, String versionId, Integer siteCollaboratorsNumber, String versionName, String siteOwner, String siteOwnerEmail, String message, Set<Recipient> sites) {
    super(source, siteId, siteName, versionId, siteCollaboratorsNumber, versionName, siteOwner, siteOwnerEmail, message);
    this.sites = sites;
  }
  
  @Override
  public EventType getType() {
    return EventType.SITE_DELETED;
  }
  
  public Set<Recipient> getSites() {
    return sites;
  }
  
}
