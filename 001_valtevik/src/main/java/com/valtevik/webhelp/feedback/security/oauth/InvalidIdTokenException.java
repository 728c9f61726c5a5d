package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception related to failure to authenticate based on a
 * malformed ID Token.
 */
public final class InvalidIdTokenException extends AuthenticationException {

  private static final long serialVersionUID = 1L;
  
  /**
   * Create the authentication exception.
   * @param cause The cause of the authentication failure.
   */
  public InvalidIdTokenException(Exception cause) {
    // The message stays generic for the user, while the cause keeps the decoding or JSON parsing
    // failure for logs.
    super("The ID Token retrieved from the OAuth Identity Provider is invalid.\n"
        + " Contact the server administrator to check the OAuth properties configuration.",
        cause);
  }
}
