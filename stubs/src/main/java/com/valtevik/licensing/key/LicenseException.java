// Stand-in for the maker's licensing library (no registry serves it). A licence key that
// cannot be used.
package com.valtevik.licensing.key;

/** A licence key that cannot be used. */
public class LicenseException extends Exception {
  private static final long serialVersionUID = 1L;

  public LicenseException(String message) {
    super(message);
  }
}
