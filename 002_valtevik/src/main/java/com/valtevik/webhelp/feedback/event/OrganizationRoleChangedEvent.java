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
   * @param oldRole          The old role.
   * @param newRole          The new role.
   * @param userEmail        The e-mail address.
   * @param organizationName The organization name.
   */
  public OrganizationRoleChangedEvent(EventKind kind, String uri, String oldRole, String newRole, String userEmail, String organizationName) {
    // The constructor takes the old role before the new one. The mapper reads both through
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
