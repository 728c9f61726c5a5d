package com.valtevik.webhelp.feedback.registration;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception thrown when an external authentication fails.
 */
public class ExternalAuthenticationException extends AuthenticationException {
  /**
   * The origin of the external authentication.
   */
  private final String authOrigin;

  /**
   * Constructor.
   * 
   * @param msg The exception message.
   */
  public ExternalAuthenticationException(String msg) {
    // This constructor and the cause-only one leave authOrigin null.
    this(msg, null, null);
  }

  /**
   * Constructor.
   * 
   * @param msg The exception message.
   * @param cause The exception cause.
   */
  public ExternalAuthenticationException(String msg, Throwable cause) {
    this(msg, cause, null);
  }

  /**
   * Constructor.
   * 
   * @param msg The exception message.
   * @param authOrigin The origin of the external authentication.
   */
  public ExternalAuthenticationException(String msg, String authOrigin) {
    this(msg, null, authOrigin);
  }

  /**
   * Constructor.
   * 
   * @param msg The exception message.
   * @param cause The exception cause.
   * @param authOrigin The origin of the external authentication.
   */
  public ExternalAuthenticationException(String msg, Throwable cause, String authOrigin) {
    // Every constructor ends here, so the final authOrigin field is assigned exactly once.
    super(msg, cause);
    this.authOrigin = authOrigin;
  }

  /**
   * @return The origin of the external authentication if defined.
   */
  public String getAuthOrigin() {
    // Returns null when the exception was built without an origin.
    return authOrigin;
  }
}
