/*
 * Authentication token that carries the organization id alongside email and password. The public
 * constructor builds the unauthenticated request from the login filter. The protected one, used by
 * the successful subclass, builds an authenticated token from user details and leaves the
 * organizationId and email fields unset.
 */
package com.valtevik.webhelp.feedback.security.orgform;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

import lombok.Getter;
import lombok.ToString;

/**
 * Authentication token
 */
@ToString
public class OrganizationAuthenticationToken extends UsernamePasswordAuthenticationToken {

  private static final long serialVersionUID = 1L;
  
  @Getter
  private String organizationId;
  @Getter
  private String email;
  @Getter
  private String password;
  
  public OrganizationAuthenticationToken(String organizationId, String email, String password) {
    // The email is the principal and the password the credentials for the parent token.
    super(email, password);
    this.organizationId = organizationId;
    this.email = email; 
    this.password = password;
  }
  
  protected OrganizationAuthenticationToken(OrganizationUserDetails principal, String password,
      Collection<? extends GrantedAuthority> authorities) {
    // The three-argument parent constructor marks the token as authenticated.
    super(principal, password, authorities);
    this.password = password;
  }
}
