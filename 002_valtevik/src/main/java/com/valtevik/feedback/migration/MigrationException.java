package com.valtevik.feedback.migration;

/**
 * Thrown when the migration failed.
 * 
 *
 */
public class MigrationException extends Exception {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param message Message explaining the problem.
   * @param exception Cause of the exception.
   */
  public MigrationException(String message, Throwable exception) {
    // Keeps the SQLException as the cause, so callers see the failing statement's error.
    super(message, exception);
  }
}
