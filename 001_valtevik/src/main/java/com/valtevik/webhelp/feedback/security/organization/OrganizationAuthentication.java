/*
 * Represents a successful organization login. It wraps the loaded OrganizationUserDetails with its
 * password and authorities through the superclass's protected constructor, and answers email and
 * organization ID from that principal.
 */
package com.valtevik.webhelp.feedback.security.organization;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * Authentication object associated with organizations.
 */
public class OrganizationAuthentication extends OrganizationAuthenticationToken {
  private static final long serialVersionUID = 1L;
  /**
   * The protected superclass constructor leaves the inherited email and organization ID unset, so
   * the overrides below read them from this principal.
   */
  private OrganizationUserDetails principal;

  public OrganizationAuthentication(OrganizationUserDetails principal, String password, Collection<? extends GrantedAuthority> authorities) {
    super(principal, password, authorities);
    this.principal = principal;
  }

  @Override
  public String getEmail() {
    return principal.getEmail();
  }

  @Override
  public String getOrganizationId() {
    return principal.getOrganizationId();
  }
  
  @Override
  public String toString() {
    return "OrganizationSuccessfulAuthenticationToken(" +
            "userPrincipal=" + this.principal +
            ")";
  }
}
