package com.valtevik.webhelp.feedback.security.ldap;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;

/**
 * The {@link FilterBasedLdapUserSearch} used by the LDAP bind authenticator to locate the user.
 * @see FilterBasedLdapUserSearch
 *
 */
public class LdapUserSearch extends FilterBasedLdapUserSearch {

  /**
   * An empty search base starts the search at the base of the context source URL. The filter's {0}
   * placeholder receives the username.
   */
  public LdapUserSearch(String searchBase, 
      String searchFilter, 
      BaseLdapPathContextSource contextSource) {
    super(searchBase, searchFilter, contextSource);
  }

  @Override
  public DirContextOperations searchForUser(String username) {
    return super.searchForUser(username);
  }

}
