package com.valtevik.webhelp.feedback.registration;

import org.springframework.security.core.AuthenticationException;

/**
 * Failed to login exception.
 */
public class LoginFailureException extends AuthenticationException {
  /**
   * The authentication origin token.
   */
  private final String authOrigin;

  /**
   * Constructor.
   *
   * @param msg The exception message.
   */
  public LoginFailureException(final String msg) {
    // Every constructor chains to the three-argument one, so authOrigin stays null unless it is
    // passed in.
    this(msg, null, null);
  }

  /**
   * Constructor.
   *
   * @param msg   The exception message.
   * @param cause The cause of the exception.
   */
  public LoginFailureException(final String msg, final Throwable cause) {
    this(msg, cause, null);
  }

  /**
   * Constructor.
   *
   * @param msg        The exception message.
   * @param authOrigin The authentication origin token.
   */
  public LoginFailureException(final String msg, final String authOrigin) {
    this(msg, null, authOrigin);
  }

  /**
   * Constructor.
   *
   * @param msg        The exception message.
   * @param cause      The cause of the exception.
   * @param authOrigin The authentication origin token.
   */
  public LoginFailureException(final String msg, final Throwable cause, final String authOrigin) {
    // The cause may be null; only the message is always given.
    super(msg, cause);
    this.authOrigin = authOrigin;
  }

  /**
   * Get the auth origin.
   *
   * @return The auth origin.
   */
  public String getAuthOrigin() {
    // May be null when no authentication origin was passed to the constructor.
    return this.authOrigin;
  }
}
