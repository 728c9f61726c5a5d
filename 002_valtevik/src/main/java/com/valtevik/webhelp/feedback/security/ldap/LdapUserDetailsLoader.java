package com.valtevik.webhelp.feedback.security.ldap;

import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetails;

import org.springframework.ldap.core.DirContextOperations;

/**
 * User details loading used for LDAP authentication.
 */
public interface LdapUserDetailsLoader {
  /**
   * Loads user details for an organization and email.
   * 
   * @param ldapUserSupplemental The user information obtained from LDAP.
   * @param organizationId The organization ID.
   * @param email The user email address.
   * @return Loaded user details.
   */
  OrganizationUserDetails loadUserDetails(DirContextOperations ldapUserSupplemental, String organizationId, String email);

}
