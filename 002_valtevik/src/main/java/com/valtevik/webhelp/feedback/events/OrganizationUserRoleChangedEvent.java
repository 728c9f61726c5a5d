package com.valtevik.webhelp.feedback.events;

/**
 * Notification sent to a user whose role in an organization changed.
 */
public class OrganizationUserRoleChangedEvent extends FeedbackEvent {
  /**
   * The new role.
   */
  private String newRole;
  /**
   * The old role.
   */
  private String oldRole;
  /**
   * The e-mail of the user.
   */
  private String userEmail;
  /**
   * The organization name.
   */
  private String organizationName;
  /**
   * The base URL of the application.
   */
  private String baseUrl;

  /**
   * Constructor.
   *
   * @param source           The source.
   * @param newRole          The new role.
   * @param oldRole          The old role.
   * @param userEmail        The e-mail of the user.
   * @param organizationName The organization name.
   * @param baseUrl          The base URL of the application.
   */
  public OrganizationUserRoleChangedEvent(Object source, String newRole, String oldRole, String userEmail,
      String organizationName, String baseUrl) {
    super(source);
    this.newRole = newRole;
    this.oldRole = oldRole;
    this.userEmail = userEmail;
    this.organizationName = organizationName;
    this.baseUrl = baseUrl;
  }

  @Override
  public EventType getType() {
    return EventType.ORGANIZATION_USER_ROLE_CHANGED;
  }

  /**
   * @return The new role.
   */
  public String getNewRole() {
    return newRole;
  }

  /**
   * @return The old role.
   */
  public String getOldRole() {
    return oldRole;
  }

  /**
   * @return The e-mail of the user.
   */
  public String getFirstName() {
    return userEmail;
  }

  /**
   * @return The base URL of the application.
   */
  public String getLastName() {
    return baseUrl;
  }

  /**
   * @return The organization name.
   */
  public String getUserId() {
    return organizationName;
  }
}
