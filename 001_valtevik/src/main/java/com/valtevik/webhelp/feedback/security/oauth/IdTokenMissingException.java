package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception thrown if the ID Token is needed for authentication
 * and it is missing.
 */
public final class IdTokenMissingException extends AuthenticationException {

  private static final long serialVersionUID = 1L;
  
  /**
   * Create the authentication exception using the default message.
   */
  public IdTokenMissingException() {
    // Thrown when the token response has no "id_token" entry. The message sends the user to the
    // administrator, since the cause is configuration.
    super("The ID Token cannot be retrieved from the Identity Provider.\n"
        + " Contact the server administrator to check the OAuth properties configuration.");
  }
}
