package com.valtevik.webhelp.feedback.token;

/**
 * An exception for situation in which the token encoding failed,
 * because the json object cannot be created properly.
 */
public class TokenEncodingException extends Exception {

  /**
   * Constructor for to message and cause.
   * 
   * @param message The message.
   * @param cause The cause.
   */
  public TokenEncodingException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor to the message.
   * 
   * @param message The message.
   */
  public TokenEncodingException(String message) {
    super(message);
  }
}
