/*
 * Computes SHA-1 digests by passing "SHA1" to the FileDigest constructor. The main method prints
 * the digest of the file named by the first argument.
 */
package com.valtevik.util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 file digest.
 */
public class Sha1Checksum extends FileDigest {

  /**
   * Constructor.
   */
  public Sha1Checksum() {

    super("SHA1");
  }

  public static void main(final String[] args) throws NoSuchAlgorithmException, IOException {
    String path = null;
    if (args.length > 0) {
      path = args[0];
    }
    // With no argument given, a fixed default path is digested instead.
    if (path == null) {
      path = "C:\\Users\\user\\Desktop\\fop-2.1-bin.zip";
    }
    Sha1Checksum sha1Checksum = new Sha1Checksum();
    sha1Checksum.printDigest(path);
  }

}
