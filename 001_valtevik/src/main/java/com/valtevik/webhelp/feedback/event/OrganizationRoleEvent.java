/*
 * Event describing a user's role in an organization: the organization, the user's email, the role
 * and the user's name. OrganizationNotificationFactory turns it into an
 * OrganizationRoleNotification for USER_ORGANIZATION_ROLE_CHANGED.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventType2;

public class OrganizationRoleEvent extends BaseEvent {

  private String organization;
  private String userEmail;
  private String role;
  private String userName;
  
  /**
   * Arguments run organization, email, role, name; the notification constructor takes email before
   * organization.
   */
  public OrganizationRoleEvent(EventType2 eventType, String url, String organization, String userEmail, String role, String userName) {
    super(eventType, url);
    this.organization = organization;
    this.userEmail = userEmail;
    this.role = role;
    this.userName = userName;
  }

  public String getOrganization() {
    return organization;
  }

  public String getUserEmail() {
    return userEmail;
  }

  public String getUserName() {
    return userName;
  }

  public String getRole() {
    return role;
  }

}
