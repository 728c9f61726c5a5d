package com.valtevik.webhelp.feedback.subscription.checkout;

import jakarta.validation.constraints.NotNull;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

  /**
   * A Mac keeps state between calls, so one instance must not sign from several threads at once.
   */
  private Mac mac;

  public HmacSigner(String secretKey, String macAlgorithm) throws NoSuchAlgorithmException, InvalidKeyException {
    mac = Mac.getInstance(macAlgorithm);
    mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), macAlgorithm));
  }

  /**
   * Each value gets its UTF-8 byte length prepended: ["ab", "é"] becomes "2ab2é", since "é" takes
   * two bytes. doFinal resets the Mac for the next call.
   */
  public String sign(@NotNull List<String> values) {
    String rawValue = values.stream().map(HmacSigner::prefixWithLength).collect(Collectors.joining());
    byte[] rawHmac = mac.doFinal(rawValue.getBytes(StandardCharsets.UTF_8));
    return toHex(rawHmac);
  }

  private static String prefixWithLength(String value) {
    return utf8Length(value) + value;
  };

  /**
   * @param data the data to convert.
   * @return the resulted hexadecimal string
   */
  public static String toHex(byte[] data) {
    // Writes two lowercase hex digits per byte and treats negative bytes as unsigned, so -1 gives
    // "ff" and 32 bytes give 64 characters.
    Formatter formatter = new Formatter();
    for (byte b : data) {
      formatter.format("%02x", b);
    }
    String toHexResult = formatter.toString();
    formatter.close();
    return toHexResult;
  }

  /**
   * Get byte length of UTF-8 String.
   *
   * @param s String to calculate byte length; can be null
   * @return 0 if the String has 0 length or is <code>null</code>; otherwise it returns the 
   * length in bytes
   */
  public static int utf8Length(String s) {
    return (s == null) ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
  }
  

}
