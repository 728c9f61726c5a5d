/*
 * Carries what is needed to invite a user into an organization (target email, role, inviter and
 * organization names, token and message) and reports ORGANIZATION_USER_INVITATION.
 */
package com.valtevik.webhelp.feedback.events;

public class OrganizationUserInvitationEvent extends FeedbackEvent {
  
  private String invitationToken;
  private String email;
  private String role;
  private String inviterName;
  private String organizationName;
  private String invitationMessage;
  
  /**
   * Parameters are stored unchecked. invitationToken is the sixth parameter, after
   * organizationName, though it is declared first among the fields, so match call sites by
   * position, not by field order.
   */
  public OrganizationUserInvitationEvent(Object source, String email, String role, String inviterName,
      String organizationName, String invitationToken, String invitationMessage) {
    super(source);
    this.email = email;
    this.role = role;
    this.inviterName = inviterName;
    this.organizationName = organizationName;
    this.invitationToken = invitationToken;
    this.invitationMessage = invitationMessage;
  }
  
  @Override
  public EventType getType() {
    return EventType.ORGANIZATION_USER_INVITATION;
  }
  
  public String getEmail() {
    return email;
  }
  
  public String getInvitationToken() {
    return invitationToken;
  }
  
  public String getRole() {
    return role;
  }
  
  public String getInvitationMessage() {
    return invitationMessage;
  }
  
  public String getOrganizationName() {
    return organizationName;
  }
  
  public String getInviterName() {
    return inviterName;
  }
}
