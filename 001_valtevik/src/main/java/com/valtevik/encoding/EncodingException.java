package com.valtevik.encoding;

import java.io.IOException;

/**
 * Exception related to encoding detection.
 */
public class EncodingException extends IOException {

  /**
   * Default constructor.
   */
  public EncodingException() {
    // Extends IOException so it can pass through methods declared to throw IOException.
    super();
  }

  /**
   * Constructor with a message.
   * 
   * @param message Message describing this exception.
   */
  public EncodingException(String message) {
    super(message);
  }

}
