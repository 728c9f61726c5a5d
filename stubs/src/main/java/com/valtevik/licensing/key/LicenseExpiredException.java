// Stand-in for the maker's licensing library (no registry serves it). A licence key whose
// term has passed.
package com.valtevik.licensing.key;

/** A licence key whose term has passed. */
public class LicenseExpiredException extends Exception {
  private static final long serialVersionUID = 1L;

  public LicenseExpiredException(String message) {
    super(message);
  }
}
