package com.valtevik.webhelp.feedback.security.organization;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * Carries organization ID, email and password from the login filter to the authentication manager.
 * The email is the principal and the password the credentials.
 */
public class OrganizationAuthenticationToken extends UsernamePasswordAuthenticationToken {
  private static final long serialVersionUID = 1L;
  
  /**
   * The organization ID.
   */
  private String organizationId;

  /**
   * User email.
   * 
   */
  private String email;

  /**
   * User password.
   */
  private String password;

  /**
   * Creates the token.
   * 
   * @param organizationId The organization ID.
   * @param email The user email.
   * @param password User password.
   */
  public OrganizationAuthenticationToken(String organizationId, String email, String password) {
    // The two-argument parent constructor leaves the token unauthenticated.
    super(email, password);
    this.organizationId = organizationId;
    this.email = email;
    this.password = password;
  }

  /**
   * Creates a token for an authenticated principal.
   * 
   * @param principal The authenticated principal.
   * @param password User password.
   * @param authorities The granted authorities.
   */
  protected OrganizationAuthenticationToken(OrganizationUserDetails principal, String password, Collection<? extends GrantedAuthority> authorities) {
    // Marks the token authenticated. organizationId and email stay null here, so subclasses must
    // supply them through overridden getters.
    super(principal, password, authorities);
    this.password = password;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }
  
  /**
   * The password is masked so this token can be logged without exposing it.
   */
  @Override
  public String toString() {
    return "OrganizationAuthenticationToken(" +
            "organizationId=" + this.getOrganizationId() + 
            ", email=" + this.getEmail() + 
            ", password=[PROTECTED]" +  
            ")";
  }
}
