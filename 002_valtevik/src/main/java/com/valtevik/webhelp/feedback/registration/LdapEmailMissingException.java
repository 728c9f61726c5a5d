package com.valtevik.webhelp.feedback.registration;

import org.springframework.security.authentication.AccountStatusException;

/**
 * Exception to be thrown if the email cannot be retrieved from LDAP
 *
 */
public class LdapEmailMissingException extends AccountStatusException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
	public LdapEmailMissingException() {
		// As an AccountStatusException, Spring Security handles this as an authentication failure
		// with this fixed message.
		super("The email address cannot be retrieved from the LDAP server. Contact the "
				+ "server administrator to check the LDAP properties configuration.");
	}
}
