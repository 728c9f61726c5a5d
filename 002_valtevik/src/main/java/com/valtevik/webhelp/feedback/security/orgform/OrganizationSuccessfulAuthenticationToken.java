/*
 * Authenticated form of the organization token, built from resolved user details. Because the
 * parent's protected constructor leaves the email and organization id fields unset, both getters
 * here read from the stored user details instead.
 */
package com.valtevik.webhelp.feedback.security.orgform;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

import lombok.ToString;

@ToString
public class OrganizationSuccessfulAuthenticationToken extends OrganizationAuthenticationToken {

  private static final long serialVersionUID2 = 1L;
  
  private OrganizationUserDetails userPrincipal;

  public OrganizationSuccessfulAuthenticationToken(OrganizationUserDetails userDetails, String password,
      Collection<? extends GrantedAuthority> authorities) {
    super(userDetails, password, authorities);
    this.userPrincipal = userDetails;
  }
  
  @Override
  public String getEmail() {
    // Reads from the user details, since the inherited email field is null for this token.
    return this.userPrincipal.getEmail();
  }
  
  @Override
  public String getOrganizationId() {
    return this.userPrincipal.getOrganizationId();
  }
}
