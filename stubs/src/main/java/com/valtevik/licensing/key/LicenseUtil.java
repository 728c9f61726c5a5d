// Stand-in for the maker's licensing library (no registry serves it). Reads a licence key's
// properties and checks its signature. No key of the maker can be checked here, so verify refuses
// every key.
package com.valtevik.licensing.key;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/** Reads and checks licence keys. */
public final class LicenseUtil {
  private LicenseUtil() {
  }

  public static Properties parseProperties(String licenseKey) throws LicenseException {
    Properties properties = new Properties();
    try {
      properties.load(new StringReader(licenseKey));
    } catch (IOException | IllegalArgumentException e) {
      throw new LicenseException("Unreadable license key: " + e.getMessage());
    }
    if (properties.isEmpty()) {
      throw new LicenseException("Empty license key");
    }
    return properties;
  }

  /**
   * Checks the signature of the licence; the maker's public key is not here, so it always fails.
   */
  public static void verify(LicenseInfo licenseInfo) throws LicenseException {
    throw new LicenseException("The signature of the license key cannot be verified.");
  }
}
