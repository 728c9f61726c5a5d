package com.valtevik.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {
  
  private String algorithm;
  
  public FileDigest(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Digest the given file using the algorithm and print it to the console.
   * 
   * @param filePath The path of the file to digest.
   */
  public void printDigest(String filePath) throws NoSuchAlgorithmException, IOException {
    // An unknown algorithm fails here, before the file is opened.
    MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
    FileInputStream fis = new FileInputStream(filePath);
    DigestInputStream digestInputStream = new DigestInputStream(fis, messageDigest);
    try {
      final int BUFF_SIZE = 1024 * 4;
      byte[] buffer = new byte[BUFF_SIZE];
      // Reading through DigestInputStream feeds every byte to the digest. The buffer contents are
      // discarded.
      while (digestInputStream.read(buffer) != -1) {
        // NOP, already digested by using it as a channel.
      }
    } finally {
      digestInputStream.close();
    }

    // Print out the digest.
    byte[] digest = messageDigest.digest();
    for (int i = 0; i < digest.length; i++) {
      // Writes two lowercase hex digits per byte: -1 prints "ff". No newline follows.
      System.out.print(String.format("%02x", digest[i]));
    }
  }
  

}
