/*
 * Notification for inviting a user into an organization. It holds the inviter, the organization
 * name and id, the invited email, the role and the token used if the invited account registers.
 * All of these are fixed at construction and are only read afterwards; getType returns
 * ORGANIZATION_USER_INVITATION.
 */
package com.valtevik.webhelp.feedback.events;

public class OrganizationUserInvitationEvent extends Notification {
  private String role;
  private String inviterName;
  private String organizationName;
  private String organizationId;
  
  /**
   * The email of the invited account.
   */
  private String invitedEmail;
  
  /** 
   * The token which will be used if the invited account will be registered.
   */
  private String invitationToken;
  
  /**
   * The parameters come in the order inviter, organization name, invited email, token, role,
   * organization id, which differs from the field order. Because all are Strings, swapped
   * arguments still compile.
   */
  public OrganizationUserInvitationEvent(Object source, String inviterName, String organizationName, String invitedEmail, String invitationToken, String role, String organizationId) {
    super(source);
    this.inviterName = inviterName;
    this.organizationName = organizationName;
    this.invitedEmail = invitedEmail;
    this.invitationToken = invitationToken;
    this.role = role;
    this.organizationId = organizationId;
  }

  @Override
  public EventType getType() {
    return EventType.ORGANIZATION_USER_INVITATION;
  }

  /**
   * @return the inviterName
   */
  public String getInviterName() {
    return inviterName;
  }
  
  public String getRole() {
    return role;
  }
  
  public String getOrganizationName() {
    return organizationName;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public String getInvitationToken() {
    return invitationToken;
  }

  public String getInvitedEmail() {
    return invitedEmail;
  }
}
