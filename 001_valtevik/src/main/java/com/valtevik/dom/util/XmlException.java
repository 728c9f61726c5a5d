package com.valtevik.dom.util;

/**
 * General XML exception.
 */
public class XmlException extends Exception {
  /**
   * Constructor.
   *
   * @param message   The message.
   */
  public XmlException(String message) {
    // Carries only a message, never a cause.
    super(message);
  }
}
