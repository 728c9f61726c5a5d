/*
 * Site-edit event: the superclass receives siteName and siteOwner, while the newSiteName,
 * newSiteDescription and newSiteOwner arguments are kept here. Reports SITE_EDITED.
 */
package com.valtevik.webhelp.feedback.events;

public class SiteEditedEvent extends MessageDetailsEvent {
  /**
   * Named like the superclass inputs but holding the new values: getSiteName and getSiteOwner here
   * return newSiteName and newSiteOwner, not the siteName and siteOwner handed to the superclass.
   */
  private String siteName;
  private String siteDescription;
  private String siteOwner;
  
  public SiteEditedEvent(Object source, String siteId, String siteName, String versionId, Integer siteCollaboratorsNumber, String versionName, String siteOwner, String siteOwnerEmail, String message, String newSiteName, String newSiteDescription, String newSiteOwner) {
    super(source, siteId, siteName, versionId, siteCollaboratorsNumber, versionName, siteOwner, siteOwnerEmail, message);
    this.siteName = newSiteName;
    this.siteDescription = newSiteDescription;
    this.siteOwner = newSiteOwner;
  }
  
  @Override
  public EventType getType() {
    return EventType.SITE_EDITED;
  }
  
  public String getSiteName() {
    return siteName;
  }
  
  public String getSiteDescription() {
    return siteDescription;
  }
  
  public String getSiteOwner() {
    return siteOwner;
  }
}
