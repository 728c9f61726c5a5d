/*
 * Ownership-transfer event that keeps the previous and new owner, site id and name, new owner
 * email and message, and answers through its own overrides.
 */
package com.valtevik.webhelp.feedback.events;

public class SiteTransferOwnershipEvent extends ThreadEvent {
  private String previousOwner;
  private Integer siteId;
  private String siteName;
  private String newOwner;
  private String newOwnerEmail;
  private String message;
  
  public SiteTransferOwnershipEvent(Object source, String previousOwner, Integer siteId, String siteName,
      String newOwner, String newOwnerEmail, String description, String message, EventType eventType) {
    // Values go to ThreadEvent by position. getPath and getOwner below return this class's own
    // newOwnerEmail and message fields, so their results do not depend on how ThreadEvent stores
    // them.
    super(source, siteName, null, null, description, newOwnerEmail, message, eventType);
    this.previousOwner = previousOwner;
    this.siteId = siteId;
    this.siteName = siteName;
    this.newOwner = newOwner;
    this.newOwnerEmail = newOwnerEmail;
    this.message = message;
  }
  
  public String getPreviousOwner() {
    return previousOwner;
  }
  
  public String getSiteName() {
    return siteName;
  }
  
  public String getNewOwner() {
    return newOwner;
  }
  
  public Integer getSiteId() {
    return siteId;
  }
  
  @Override
  public String getPath() {
    return newOwnerEmail;
  }
  
  @Override
  public String getOwner() {
    return message;
  }
  
  /**
   * Always SITE_TRANSFER_OWNERSHIP, whatever eventType the constructor received.
   */
  @Override
  public EventType getType() {
    return EventType.SITE_TRANSFER_OWNERSHIP;
  }
  
}
