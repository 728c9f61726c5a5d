package com.valtevik.util;

/**
 * Base64 encoder. 
 * Supports encoding of byte array to Base64 string.
 *
 */
public class Base64Encoder {

  static final int LOWERCASE_OFFSET = 26;
  static final int DIGIT_OFFSET = 52;
  static final int PLUS_VALUE = 62;
  static final int SLASH_VALUE = 63;
  
  private static final int MAX_VALUE = 63;
  
  private Base64Encoder() {
  }

  /**
   * Return byte as unsigned int.
   * 
   * @param b The data byte
   */
  private static int toUnsigned(byte b) {
    // Maps a signed byte to 0..255: -1 becomes 255.
    if(b >= 0) {
      return b;
    }
    return 256 + b;
  }

  /**
   * Encode the provided data as Base64.
   * 
   * @param data The data bytes to encode
   */
  public static String encode(byte[] data) {
    return encode(data, false);
  }

  /**
   * Encode the provided data as Base64.
   * 
   * @param data The data bytes to encode
   * @param withCRLF If <code>true</code> then insert the system line separator after every 76 characters
   */
  public static String encode(byte[] data, boolean withCRLF) {
    // Leave room for optional lineFeeds
    int estimateSize = data.length * 4/3 + 4;
    StringBuilder sb;
    if(withCRLF) {
      // Reserves one extra char per 76 for separators. For example, 30 bytes give an estimate of
      // 44.
      sb = new StringBuilder(estimateSize * 77/76);
    } else {
      sb = new StringBuilder(estimateSize);
    }
    int i = 0;
    // Handles only full 3-byte groups. One or two leftover bytes are encoded after the loop.
    while(i < data.length - 2) {
      // Packs three bytes into 24 bits. b4 holds the top six bits and is written first.
      int b = toUnsigned(data[i++]);
      b<<=8;
      b |= toUnsigned(data[i++]);
      b<<=8;
      b |= toUnsigned(data[i++]);
      byte b1 = (byte)(b & 0x3F);
      b >>= 6;
      byte b2 = (byte)(b & 0x3F);
      b >>= 6;
      byte b3 = (byte)(b & 0x3F);
      b >>= 6;
      byte b4 = (byte)(b & 0x3F);
      sb.append(toBase64Char(b4));
      sb.append(toBase64Char(b3));
      sb.append(toBase64Char(b2));
      sb.append(toBase64Char(b1));
      // 57 input bytes make exactly 76 chars, so i % 57 breaks lines every 76 chars.
      if(withCRLF && i % 57 == 0) {
        sb.append(System.getProperty("line.separator"));
      }
    }
    if(i == data.length - 1) {
      // One leftover byte is shifted left 4 to fill two chars, then padded with "==". For example,
      // 0x4D gives "TQ==".
      int b = toUnsigned(data[i++]);
      b<<=4;
      byte b1 = (byte)(b & 0x3F);
      b >>= 6;
      byte b2 = (byte)(b & 0x3F);
      sb.append(toBase64Char(b2));
      sb.append(toBase64Char(b1));
      sb.append("==");
    }
    // Two leftover bytes are shifted left 2 to fill three 6-bit chars, then padded with "=".
    if(i == data.length - 2) {
      int b = toUnsigned(data[i++]);
      b<<=8;
      b |= toUnsigned(data[i++]);
      b<<=2;
      byte b1 = (byte)(b & 0x3F);
      b >>= 6;
      byte b2 = (byte)(b & 0x3F);
      b >>= 6;
      byte b3 = (byte)(b & 0x3F);
      sb.append(toBase64Char(b3));
      sb.append(toBase64Char(b2));
      sb.append(toBase64Char(b1));
      sb.append("=");
    }
    return sb.toString();
  }

  /**
   * Convert byte to Base64 char
   * 
   * @param b Byte to convert
   */
  private static char toBase64Char(byte b) {
    // Maps 0..25 to A..Z, 26..51 to a..z, 52..61 to 0..9, 62 to '+' and 63 to '/'. Encode masks
    // with 0x3F, so its arguments are always in range.
    if(b < LOWERCASE_OFFSET) {
      // UppercaseChar
      return (char)(65 + b);
    } else if(b < DIGIT_OFFSET) {
      // LowercaseChar
      return (char)(97 + (b - LOWERCASE_OFFSET));
    } else if(b < PLUS_VALUE) {
      // Digit
      return (char)(48 + (b - DIGIT_OFFSET));
    } else if(b == PLUS_VALUE) {
      // '+'
      return (char)43;
    } else if(b == SLASH_VALUE) {
      // '/' 
      return (char)47;
    } 
    throw new IllegalArgumentException("Byte "+ByteFormatter.format(b)+" is not a valid Base64 value");
  }
}
