package com.valtevik.webhelp.feedback.token;

/**
 * A token could not be decoded: its signature does not verify or it cannot be parsed.
 */
public class TokenDecodeException extends TokenDecodingException {

  public TokenDecodeException(String message, Throwable cause) {
    super(message, cause);
  }

  public TokenDecodeException(String message) {
    super(message);
  }
}
