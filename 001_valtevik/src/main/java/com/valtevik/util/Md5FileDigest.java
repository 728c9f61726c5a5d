/*
 * Command-line entry point that prints a file's MD5 digest as lowercase hex, reading the path from
 * the first argument and otherwise falling back to a fixed built-in path.
 */
package com.valtevik.util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class Md5FileDigest extends FileDigest {
  
  public Md5FileDigest() {
    super("MD5");
  }

  public static void main(String[] args) throws NoSuchAlgorithmException, IOException {
    String fileName = null;
    if (args.length > 0) {
      fileName = args[0];
    }
    
    if (fileName == null) {
      // Test
      fileName = "C:\\Users\\user\\Desktop\\fop-2.1-bin.zip";
    }

    new Md5FileDigest().printDigest(fileName);
  }
}
