/*
 * Checked exception reporting that a value could not be encrypted, optionally wrapping the
 * underlying cause.
 */
package com.valtevik.webhelp.feedback.token;

public class EncryptionException extends Exception {

  public EncryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public EncryptionException(String message) {
    super(message);
  }

}
