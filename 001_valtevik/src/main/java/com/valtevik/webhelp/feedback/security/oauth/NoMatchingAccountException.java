package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception thrown if the given identity provider information
 * does not match an user account on the current organization.
 */
public final class NoMatchingAccountException extends AuthenticationException {

  private static final long serialVersionUID = 1L;
  
  /**
   * Create the authentication exception using the default message.
   */
  public NoMatchingAccountException() {
    // The message is fixed and mentions only the email, so it is the same for every user and
    // organization.
    super("There is no account with your email address in this organization.");
  }
}
