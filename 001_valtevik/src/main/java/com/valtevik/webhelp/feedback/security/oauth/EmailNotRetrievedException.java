package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;

/**
 * Custom Exception to be thrown when no email can be retrieved by OAuth
 */
public final class EmailNotRetrievedException extends AuthenticationException {
  private static final long serialVersionUID = 1L;

  /**
   * Thrown when the provider's user info yields no email, so the user cannot be looked up.
   */
  public EmailNotRetrievedException() {
	super("The email address cannot be retrieved from the Identity Provider. Contact the server administrator to check the OAuth properties configuration.");
  }
}
