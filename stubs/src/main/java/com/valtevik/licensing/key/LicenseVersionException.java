// Stand-in for the maker's licensing library (no registry serves it). A licence key made for
// another version of the product.
package com.valtevik.licensing.key;

/** A licence key made for another version; the message is the key's version. */
public class LicenseVersionException extends LicenseException {
  private static final long serialVersionUID = 1L;

  public LicenseVersionException(String message) {
    super(message);
  }
}
