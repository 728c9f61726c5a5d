package com.valtevik.feedback.database.config;

/**
 * Database configuration exception.
 * 
 *
 */
public class DatabaseConfigurationException extends RuntimeException  {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor with message.
   * 
   * @param message the message.
   */
  public DatabaseConfigurationException(String message) {
    // Unchecked, so it propagates out of configure without being declared.
    super(message);
  }
}
