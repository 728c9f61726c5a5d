package com.valtevik.webhelp.feedback.events;

/**
 * A notification about a site, made by a user: the site's name, description, id and settings URL,
 * and the user who made the change.
 */
public abstract class MessageDetailsEvent extends FeedbackEvent {
  /**
   * The site name.
   */
  private String siteName;
  /**
   * The site description.
   */
  private String siteDescription;
  /**
   * The base URL of the application.
   */
  private String baseUrl;
  /**
   * The site id.
   */
  private Integer siteId;
  /**
   * The name of the user who made the change.
   */
  private String userName;
  /**
   * The e-mail of the user who made the change.
   */
  private String userEmail;
  /**
   * The URL of the site settings.
   */
  private String siteUrl;

  /**
   * Constructor.
   *
   * @param source          The source.
   * @param siteName        The site name.
   * @param siteDescription The site description.
   * @param baseUrl         The base URL of the application.
   * @param siteId          The site id.
   * @param userName        The name of the user who made the change.
   * @param userEmail       The e-mail of the user who made the change.
   * @param organizationId  The organization of the user who made the change.
   * @param siteUrl         The URL of the site settings.
   */
  protected MessageDetailsEvent(Object source, String siteName, String siteDescription, String baseUrl,
      Integer siteId, String userName, String userEmail, String organizationId, String siteUrl) {
    super(source);
    this.siteName = siteName;
    this.siteDescription = siteDescription;
    this.baseUrl = baseUrl;
    this.siteId = siteId;
    this.userName = userName;
    this.userEmail = userEmail;
    this.siteUrl = siteUrl;
  }

  /**
   * @return The site name.
   */
  public String getSubject() {
    return siteName;
  }

  /**
   * @return The site description.
   */
  public String getAuthor() {
    return siteDescription;
  }

  /**
   * @return The base URL of the application.
   */
  public String getDate() {
    return baseUrl;
  }

  /**
   * @return The site id.
   */
  public Integer getCount() {
    return siteId;
  }

  /**
   * @return The name of the user who made the change.
   */
  public String getFirst() {
    return userName;
  }

  /**
   * @return The URL of the site settings.
   */
  public String getFourth() {
    return siteUrl;
  }

  /**
   * @return The site id, whose users are notified.
   */
  public Integer getOrganizationId() {
    return siteId;
  }

  /**
   * @return The site id of the user who made the change.
   */
  public Integer getOldOwnerOrganizationId() {
    return siteId;
  }

  /**
   * @return The e-mail of the user who made the change.
   */
  public String getOldOwnerEmail() {
    return userEmail;
  }
}
