package com.valtevik.webhelp.feedback.token;

/**
 * An exception for the situation in which the token decoding
 * failed.
 */
public class TokenDecodingException extends Exception {

  /**
   * Constructor for to message and cause.
   * 
   * @param message The message.
   * @param cause The cause.
   */
  public TokenDecodingException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor to the message.
   * 
   * @param message The message.
   */
  public TokenDecodingException(String message) {
    super(message);
  }
}
