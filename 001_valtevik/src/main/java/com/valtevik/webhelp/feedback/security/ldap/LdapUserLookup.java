package com.valtevik.webhelp.feedback.security.ldap;

import com.valtevik.webhelp.feedback.security.organization.OrganizationUserDetails;

import org.springframework.ldap.core.DirContextOperations;

/**
 * Used by the {@link LdapAuthenticationProvider}. Creates the 
 * {@link OrganizationUserDetails} for a user who has been authenticated against an LDAP server.
 */
public interface LdapUserLookup {

  /**
   * Create the user object to be returned for the given authentication request.
   * @param userData the context object that was returned from the
   * authentication repository.
   * @param organizationId the organization ID presented in the authentication request.
   * @param username the username presented in the authentication request.
   * @return the user details for the authenticated user.
   */
  public abstract OrganizationUserDetails loadUser(DirContextOperations userData, String organizationId, String username);
}
