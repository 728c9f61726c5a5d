package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * Organization invitation data, including the token used to accept it.
 */
public class InviteEvent extends FeedbackEvent {

  /**
   * The organization name.
   */
  private String organizationName;

  /**
   * The token for accepting the invitation.
   */
  private String token;

  /**
   * The name of the invited user.
   */
  private String name;

  /**
   * The e-mail of the invited user.
   */
  private String email;

  /**
   * The role of the invited user.
   */
  private String role;

  /**
   * The constructor.
   * 
   * @param kind        The type of event.
   * @param uri         The host URI.
   * @param email       The e-mail address.
   * @param name        The name of the user.
   * @param token       The token for accepting the invitation.
   * @param orgName     The name of the organization.
   * @param newRole     The role of the user.
   */
  public InviteEvent(EventKind kind, String uri, String email, String name, String token, String orgName, String newRole) {
    // The constructor takes email before name, and orgName and newRole are stored as
    // organizationName and role. Callers must keep this argument order.
    super(kind, uri);
    this.email = email;
    this.name = name;
    this.token = token;
    this.organizationName = orgName;
    this.role = newRole;
  }

  /**
   * @return the name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return the email.
   */
  public String getEmail() {
    return email;
  }

  /**
   * @return the new role.
   */
  public String getRole() {
    return role;
  }

  /**
   * @return the token.
   */
  public String getToken() {
    return token;
  }

  /**
   * @return the organizationName.
   */
  public String getOrganizationName() {
    return organizationName;
  }

}
