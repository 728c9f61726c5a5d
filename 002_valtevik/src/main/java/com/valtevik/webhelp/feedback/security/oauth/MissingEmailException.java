package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;

/**
 * Indicates that we can't retrieve the user's email from the identity provider.
 */
public final class MissingEmailException extends AuthenticationException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public MissingEmailException() {
    // Thrown both when the provider user cannot be loaded and when no email attribute can be
    // resolved.
    super("The email address cannot be retrieved from the Identity Provider. Contact the server administrator to check the OAuth properties configuration.");
  }
}
