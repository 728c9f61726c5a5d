package com.valtevik.webhelp.feedback.security.ldap;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Properties of the administrator account used to connect to the LDAP server.
 *
 */
@Getter
@Setter
@ToString
public class LdapAdminProperties {

  /**
   * DN of the administrator account used to log into the LDAP server (can be
   * null).
   */
  private String dn;

  /**
   * User password to be used to log into the LDAP server.
   */
  private String password;
}
