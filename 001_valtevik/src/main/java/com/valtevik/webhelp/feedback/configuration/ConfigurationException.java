package com.valtevik.webhelp.feedback.configuration;

/**
 * This exception will be thrown when Spring Boot server encounters problems with configuring the server itself.
 */
public class ConfigurationException extends RuntimeException {
  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 4227286226433483257L;

  /**
   * Constructor.
   * 
   * @param message The error message.
   */
  public ConfigurationException(String message) {
    // Unchecked, so it can propagate out of initializer methods that declare no exceptions.
    super(message);
  }
}
