package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Notification that sends a user the ids of the organizations the user belongs to.
 */
public class UserRecoverOrganizationsEvent extends FeedbackEvent {
  /**
   * The e-mail of the user.
   */
  private String userEmail;
  /**
   * The organization ids.
   */
  private List<String> organizationIds;
  /**
   * The base URL of the application.
   */
  private String baseUrl;

  /**
   * Constructor.
   *
   * @param source          The source.
   * @param userEmail       The e-mail of the user.
   * @param organizationIds The organization ids.
   * @param baseUrl         The base URL of the application.
   */
  public UserRecoverOrganizationsEvent(Object source, String userEmail, List<String> organizationIds,
      String baseUrl) {
    super(source);
    this.userEmail = userEmail;
    this.organizationIds = organizationIds;
    this.baseUrl = baseUrl;
  }

  @Override
  public EventType getType() {
    return EventType.USER_RECOVER_ORGANIZATIONS_IDS;
  }

  /**
   * @return The e-mail of the user.
   */
  public String getUserEmail() {
    return userEmail;
  }

  /**
   * @return The organization ids.
   */
  public List<String> getOrganizationIds() {
    return organizationIds;
  }

  /**
   * @return The base URL of the application.
   */
  public String getBaseUrl() {
    return baseUrl;
  }
}
