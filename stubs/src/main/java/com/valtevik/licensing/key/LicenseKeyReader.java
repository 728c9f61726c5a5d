// Stand-in for the maker's licensing library (no registry serves it). Reads the text of a
// licence key file.
package com.valtevik.licensing.key;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the text of a licence key file. */
public final class LicenseKeyReader {
  private LicenseKeyReader() {
  }

  /**
   * @return The key text, or null when the file holds none.
   */
  public static String readKey(InputStream in) throws IOException {
    String key = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    return key.isEmpty() ? null : key;
  }
}
