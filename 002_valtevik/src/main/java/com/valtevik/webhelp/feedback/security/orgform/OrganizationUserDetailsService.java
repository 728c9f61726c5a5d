package com.valtevik.webhelp.feedback.security.orgform;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

import com.valtevik.webhelp.feedback.security.ldap.LdapUserDetailsLoader;

/**
 * Loads users identified by organization Id and email address.
 */
public interface OrganizationUserDetailsService extends LdapUserDetailsLoader, UserDetailsService {
  
  /**
   * Loads a user based on organization Id and email address.
   * 
   * @param ou The organization Id.
   * @param mail The email address.
   * @return The user details.
   * @throws UsernameNotFoundException If the user is not found.
   */
  OrganizationUserDetails loadUserByOrganizationAndEmail(String ou, String mail) 
      throws UsernameNotFoundException;
  
  /**
   * Not supported.
   */
  @Override
  @Deprecated
  default UserDetails loadUserByUsername(String __username) throws UsernameNotFoundException {
    // Throws UnsupportedOperationException rather than UsernameNotFoundException, so a lookup by
    // username alone fails outright instead of reading as an unknown user. Callers use
    // loadUserByOrganizationAndEmail.
    throw new UnsupportedOperationException("Users should be identified by Organization Id and Email.");
  }
  
}
