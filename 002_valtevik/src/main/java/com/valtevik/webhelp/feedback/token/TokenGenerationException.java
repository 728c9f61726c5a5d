package com.valtevik.webhelp.feedback.token;

/**
 * A token could not be created from its claims.
 */
public class TokenGenerationException extends TokenEncodingException {

  public TokenGenerationException(String message, Throwable cause) {
    super(message, cause);
  }

  public TokenGenerationException(String message) {
    super(message);
  }
}
