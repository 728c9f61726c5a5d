package com.valtevik.webhelp.feedback.security.organization;

import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

import com.valtevik.webhelp.feedback.security.ldap.LdapUserLookup;

/**
 * Users are identified by organization ID plus email, so the same email may exist in several
 * organizations. This service answers pre-authenticated, LDAP and user-details lookups.
 */
public interface OrganizationService extends AuthenticationUserDetailsService<PreAuthenticatedAuthenticationToken>, LdapUserLookup,
    UserDetailsService {

  /**
   * Loads the information about a user.
   * 
   * @param organizationId The user organization id.
   * @param email The user email.
   * @return Information about the user.
   * @throws UsernameNotFoundException The user doesn't exist.
   */
  OrganizationUserDetails loadUserByOrganizationAndEmail(String organizationId, String email) throws UsernameNotFoundException;
  
  /**
   * Not supported, users are identified by organization ID and email.
   * 
   * @deprecated   Use {@link #loadUserByOrganizationAndEmail(String, String)}.
   */
  @Deprecated
  default UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
    throw new UnsupportedOperationException("Users should be identified by Organization Id and Email.");
  }
  
}
