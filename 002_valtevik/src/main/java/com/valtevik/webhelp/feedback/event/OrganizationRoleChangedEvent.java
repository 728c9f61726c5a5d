package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;

public class OrganizationRoleChangedEvent extends FeedbackEvent {

  /**
   * The new role.
   */
  private String newRole;
  
  /**
   * The old role.
   */
  private String oldRole;
  
  /**
   * The email of the user.
   */
  private String userEmail;

  /**
   * The name of the organization.
   */
  private String organizationName;


  /**
   * The constructor.
   * 
   * @param kind             The type of event.
   * @param uri              The host URI.
   * @param organizationName The organization name.
   * @param userEmail        The e-mail address.
   * @param newRole          The new role.
   * @param oldRole          The old role (the caller hands the name of the user who changed it).
   */
  public OrganizationRoleChangedEvent(EventKind kind, String uri, String organizationName, String userEmail, String newRole, String oldRole) {
    // The order of its caller (OrganizationService.changeUserRole). The mapper reads them through
    // getters.
    super(kind, uri);
    this.oldRole = oldRole;
    this.newRole = newRole;
    this.userEmail = userEmail;
    this.organizationName = organizationName;
  }
  
  /**
   * @return the oldRole.
   */
  public String getOldRole() {
    return oldRole;
  }

  /**
   * @return the newRole.
   */
  public String getNewRole() {
    return newRole;
  }

  /**
   * @return the userEmail.
   */
  public String getUserEmail() {
    return userEmail;
  }

  /**
   * @return the organizationName.
   */
  public String getOrganizationName() {
    return organizationName;
  }

}
