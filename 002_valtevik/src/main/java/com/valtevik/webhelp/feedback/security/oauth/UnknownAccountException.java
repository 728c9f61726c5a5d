package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;

/**
 * Indicates that this email address is not associated with an account in this organization.
 */
public final class UnknownAccountException extends AuthenticationException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public UnknownAccountException() {
    // Thrown when an email is unknown to the organization and sign-up was not requested.
    super("There is no account with your email address in this organization.");
  }
}
