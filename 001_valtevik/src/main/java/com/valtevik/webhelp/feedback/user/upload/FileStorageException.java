package com.valtevik.webhelp.feedback.user.upload;

/**
 * Thrown when a problem occurs during storage of a file.
 *
 */
public class FileStorageException extends RuntimeException {
  /**
   * Constructor.
   * 
   * @param msg The message.
   */
  public FileStorageException(String msg) {
    super(msg);
  }

  /**
   * Constructor.
   * 
   * @param msg   The message.
   * @param cause The throwable that cause this exception to be thrown.
   */
  public FileStorageException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
