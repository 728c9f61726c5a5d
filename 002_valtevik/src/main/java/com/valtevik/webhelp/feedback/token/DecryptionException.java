/*
 * Checked exception reporting that a value could not be decrypted, optionally wrapping the
 * underlying cause.
 */
package com.valtevik.webhelp.feedback.token;

public class DecryptionException extends Exception {

  public DecryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public DecryptionException(String message) {
    super(message);
  }

}
