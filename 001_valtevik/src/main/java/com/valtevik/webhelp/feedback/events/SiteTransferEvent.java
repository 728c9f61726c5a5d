package com.valtevik.webhelp.feedback.events;

/**
 * The site owner ownership transfer event.
 */
public class SiteTransferEvent extends FeedbackEvent {
  
  /**
   * the previous owner of the site 
   */
  private String previousOwner;

  /**
   * The site id.
   */
  private Integer siteId;

  /**
   * The name of the site.
   */
  private String siteName;

  /**
   * The URL of the site.
   */
  private String siteUrl;

  /**
   * The new owner of the site.
   */
  private String newOwner;

  /**
   * The email of the newer owner of the site.
   */
  private String ownerEmail;
  
  /**
   * Constructor.
   * 
   * @param source        Event source.
   * @param previousOwner The user who send the transfer request.
   * @param siteId        The site id.
   * @param siteName      The name of the site.
   * @param siteUrl       The URL of the site.
   * @param newOwner      The new owner of the site.
   * @param url           The URL passed to the base event.
   * @param ownerEmail    The email of the newer owner of the site.
   * @param eventType     The event type.
   */
  public SiteTransferEvent(Object source, String previousOwner, Integer siteId, String siteName, String siteUrl,
      String newOwner, String url, String ownerEmail, EventType eventType) {
    // The base event gets url rather than siteUrl, and null for its third and fourth arguments;
    // siteUrl and previousOwner are held only in this class.
    super(source, siteName, null, null, url, newOwner, ownerEmail, eventType);
    this.previousOwner = previousOwner;
    this.siteId = siteId;
    this.siteName = siteName;
    this.siteUrl = siteUrl;
    this.newOwner = newOwner;
    this.ownerEmail = ownerEmail;
  }

  /**
   * @return The previous owner.
   */
  public String getPreviousOwner() {
    return previousOwner;
  }

  /**
   * @return The name of the site
   */
  public String getSiteName() {
    return siteName;
  }

  /**
   * @return The URL of the site.
   */
  public String getSiteUrl() {
    return siteUrl;
  }

  /**
   * @return The site id.
   */
  public Integer getSiteId() {
    return siteId;
  }
  
  /**
   * Returns this class's own copy, set from the same argument the base event received.
   */
  @Override
  public String getNewOwner() {
    return this.newOwner;
  }
  
  @Override
  public String getOwnerEmail() {
    return this.ownerEmail;
  }
  
  @Override
  public EventType getType() {
    // Always SITE_TRANSFER_OWNERSHIP, whatever eventType was given to the constructor; that
    // argument only reaches the base event.
    return EventType.SITE_TRANSFER_OWNERSHIP;
  }
}
