package com.valtevik.webhelp.feedback.registration;

import org.springframework.security.authentication.AccountStatusException;

/**
 * Thrown when the email address cannot be retrieved from the LDAP server.
 */
public class LdapEmailMissingException extends AccountStatusException {

  /**
   * Serial UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public LdapEmailMissingException() {
    // The message is fixed. As an AccountStatusException, Spring Security handles it as an
    // account-status failure during authentication.
    super("The email address cannot be retrieved from the LDAP server. Contact the server administrator to check the LDAP properties configuration.");
  }
}
