package com.valtevik.webhelp.feedback.subscription.checkout;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import jakarta.validation.constraints.NotNull;

/**
 * Computes HMAC signatures.
 */
public class HmacSigner {
  /**
   * A Mac is not thread-safe, so concurrent sign calls on one signer must not overlap.
   */
  private Mac mac;

  /**
   * Initializes the MAC with the given key and algorithm.
   *
   * @param secretKey Secret key.
   * @param sha       MAC algorithm.
   */
  public HmacSigner(String secretKey, String sha)
      throws NoSuchAlgorithmException, InvalidKeyException {
    // sha is a JCA algorithm name such as "HmacSHA256". An unknown name throws
    // NoSuchAlgorithmException.
    mac = Mac.getInstance(sha);
    // The key is the UTF-8 bytes of the secret, and the same algorithm name is used for the key
    // spec.
    SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), sha);
    mac.init(secretKeySpec);
  }

  /**
   * Creates the hash.
   *
   * @param signableValues Values to sign, in the order in which they are signed.
   * @return The hash string.
   */
  public String sign(@NotNull List<String> signableValues) {
    /*
     * Combine all the values into one string, each value prefixed with the length
     * of its UTF-8 byte array.
     */
    String concatenatedSignableValue = signableValues.stream()
        .map(HmacSigner::lengthPrefixed)
        .collect(Collectors.joining());
    /*
     * Hash the combined value, converted to bytes using UTF-8.
     */
    byte[] bytes = mac.doFinal(concatenatedSignableValue.getBytes(StandardCharsets.UTF_8));
    // doFinal also resets the Mac, so the next sign call starts fresh with the same key.
    return toHex(bytes);
  }

  /**
   * Prefixes the value with the length of its UTF-8 representation.
   *
   * @param value Parameter value to prefix with length.
   * @return Length prefixed parameter value.
   */
  private static String lengthPrefixed(String value) {
    StringBuilder sb = new StringBuilder();
    // Examples: "abc" becomes "3abc", and "é" becomes "2é" because its UTF-8 form is two bytes.
    // null becomes "0null".
    sb.append(utf8Length(value));
    sb.append(value);
    return sb.toString();
  }

  /**
   * This method converts the received byte array into a hex value.
   *
   * @param bytes Byte array.
   * @return String as hex.
   */
  public static String toHex(byte[] bytes) {
    // Two lowercase hex digits per byte, negatives included (-1 gives "ff"), so a 32-byte
    // HMAC-SHA256 gives 64 characters.
    Formatter formatter = new Formatter();
    for (byte b : bytes) {
      formatter.format("%02x", b);
    }
    String hex = formatter.toString();
    formatter.close();
    return hex;
  }

  /**
   * A method for getting UTF-8 bytes length.
   *
   * @param string The string for which we need the UTF-8 representation's length.
   * @return The length in case of non-null string, 0 otherwise.
   */
  public static int utf8Length(String string) {
    return string == null ? 0 : string.getBytes(StandardCharsets.UTF_8).length;
  }
}
