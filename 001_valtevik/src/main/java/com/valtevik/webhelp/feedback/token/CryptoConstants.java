package com.valtevik.webhelp.feedback.token;

/**
 * Defines strings present in the crypto processes.
 */
public final class CryptoConstants {
  /**
   * Algorithm instance for the HMAC.
   */
  public static final String HMAC_ALGORITHM = "HMACSHA512";
  /**
   * Algorithm instance for AES.
   */
  public static final String AES_ALGORITHM = "AES";
  /**
   * Transformation scheme.
   */
  public static final String AES_TRANSFORMATION = "AES/GCM/NoPadding";
  /**
   * Size in bits, used as the GCM tag length.
   */
  public static final int AES_KEY_SIZE = 128;
  
  /**
   * Private constructor.
   */
  private CryptoConstants() {
    // Nothing.
  }
}
