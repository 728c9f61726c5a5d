package com.valtevik.util;

/**
 * 
 * The following is the encoding table for Base64. Each entry maps directly to
 * the index from the original number. This corresponds to RFC 1521.
 * 
 * <pre>
 *    {@code
 *    final static char encoding[] = {
 *      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
 *      'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
 *      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
 *      'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
 *      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
 *    };
 * }
 * </pre>
 * 
 * The table maps a number from its corresponding 6 bits part in the original
 * number to the corresponding character for the encoding.<br>
 * The pad character is '='.
 * <p>
 * To decode the following steps need to be followed:<br>
 * 
 * <pre>
 * {@code
 * decode: <characters from input> = < eight bit values>
 * - build index to corresponding character from the encoding table
 *   character index = 6 bits number
 *   e.g character with index 0 is 'A'
 * - pad some 0 bits to form an 8 bit size char
 *   e.g 'A' on 8 bits = 01000001
 * - for every 4 characters the result will be 3 eight bit values
 *   e.g for input XY= the result is XYZ was the original value and
 *   that is composed from 3 bytes (X, Y, Z)
 * - if there were 2 '=' signs then the result will be only one byte.
 * }
 * </pre>
 * <p>
 * </p>
 */
public class Base64Decoder {

  /** Mask used to extract 8 bits from an int */
  private static final int BYTE_MASK = 0x000000FF;

  /**
   * Prevent instantiation.
   */
  private Base64Decoder() {
    // Nothing.
  }

  /**
   * Decode a base64 string.
   * 
   * @param text base64 text
   * @return byte array with the decoded bytes
   */
  public static byte[] decode(String text) {
    // Chars outside the Base64 alphabet, including '=' padding and line breaks, are skipped both
    // when counting and when reading.
    Base64Input input = new Base64Input(text);
    // the input may be greater than the actual content
    // e.g from BASE 64 = = is not content
    int validCharsCount = input.getValidCharCount();
    // get the count of how many bytes we need to decode
    // the 4 characters with index between 0 and 63 forms 3 bytes
    // (8 * 3 = 24 = 4 * 6)
    int byteCount = validCharsCount * 3 / 4;
    // Rounds down: 8 valid chars give 6 bytes, 7 give 5, 6 give 4. With 5 chars only 3 bytes are
    // produced and the fifth char is never read.
    byte[] bytes = new byte[byteCount];

    // i is the index in the bytes array
    int i = 0;
    // start to decode 4 letters and put the corresponding 3 bytes
    // in the byte array
    for(; i + 2 < byteCount;) {
      // get the 24 bits of the original 3 bytes in a 4 bytes value
      // where the first byte is ignored
      int threeBytes = base64Value(input.nextValidChar());
      // 4 chars of 6 bits each make 24 bits, which is 3 bytes. For example "AAAB" gives values 0,
      // 0, 0, 1 and bytes 0, 0, 1.
      for(int ii = 0; ii < 3; ii++) {
        threeBytes <<= 6;
        threeBytes |= base64Value(input.nextValidChar());
      }

      // cut the last eight bits from the lower bits of the int value
      // The characters index in the bytes array is decressing
      bytes[i + 2] = (byte) (BYTE_MASK & threeBytes);
      // Bytes are taken from the low end, so they are stored from i + 2 down to i.
      threeBytes >>= 8; // advance to the next bits
      bytes[i + 1] = (byte) (BYTE_MASK & threeBytes);
      threeBytes >>= 8; // advance to the next bits
      bytes[i + 0] = (byte) (BYTE_MASK & threeBytes);
      // advance the corresponding
      i += 3;
    }

    // there is only one byte left
    if(i == bytes.length - 1) {
      // the first 12 bits are computed in the same way (but on
      // 16 bits). That is why is removed 4 bits and cut the last 8 bits
      // - total of 12 bits
      bytes[i] = (byte) (BYTE_MASK & (base64Value(input.nextValidChar())
          << 6 | base64Value(input.nextValidChar())) >> 4);
    }

    // there are two bytes left
    if(i == bytes.length - 2) {
      // get the 18 bits (containing the 2 bytes of content)
      int twoBytes = base64Value(input.nextValidChar());
      // 3 chars give 18 bits. Shifting right by 2 leaves the 16 bits of the two bytes.
      for(int ii = 0; ii < 2; ii++) {
        twoBytes <<= 6;
        twoBytes |= base64Value(input.nextValidChar());
      }
      // drop the 2 extra low bits
      twoBytes = twoBytes >> 2;
      bytes[i + 1] = (byte) (BYTE_MASK & twoBytes);
      twoBytes >>= 8;
      bytes[i + 0] = (byte) (BYTE_MASK & twoBytes);
    }

    return bytes;
  }

  /**
   * Delivers the binary value of the character for given Base64 character.
   * 
   * @param ch Base-64 character.
   * @return Binary value.
   */
  private static int base64Value(char ch) {
    if(ch >= 'A' && ch <= 'Z') {
      // Maps 'A'..'Z' to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61.
      return ch - 65;
    } else if(ch >= 'a' && ch <= 'z') {
      return ch - 97 + 26;
    } else if(ch >= '0' && ch <= '9') {
      return ch - 48 + 52;
    } else if(ch == '+') {
      return 62;
    } else if(ch == '/') {
      return 63;
    } else {
      throw new IllegalArgumentException(ch + " is not a " 
          + "valid Base64 character.");
    }
  }

  /**
   * An iterator over a string which only return valid Base64
   * characters.
   */
  private static class Base64Input {

    /** The input text */
    private String input;

    /**
     * The current position to be returned by next. <br>
     * input.charAt(position) will be returned as next value
     */
    private int position = 0;

    /** The characters that are valid */
    private int validCharCount;

    /**
     * Check if a char is a valid Base64 character.
     * 
     * @param ch Char to check.
     * @return true if it's valid.
     */
    private boolean isBase64Char(char ch) {
      return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
          || (ch >= '0' && ch <= '9') || ch == '+' || ch == '/';
    }

    /**
     * Constructor.
     */
    public Base64Input(String input) {
      this.input = input;
      validCharCount = 0;
      for(int i = 0, len = this.input.length(); i < len; i++) {
        if(isBase64Char(this.input.charAt(i))) {
          // Only counts the valid chars; the text itself is kept as is and filtered again while
          // reading.
          validCharCount++;
        }
      }
    }

    /**
     * Returns the count of valid Base64 chars that can be delivered next.
     * 
     * @return Valid char count.
     */
    private int getValidCharCount() {
      return validCharCount;
    }

    /**
     * Gets the next valid Base64 char.
     * 
     * @return The next valid Base64 characters.
     */
    private char nextValidChar() {
      // '_' is outside the alphabet, so the loop reads at least once. Reading past the last valid
      // char throws, but decode never asks for more than validCharCount chars.
      char ch = '_';
      while(!isBase64Char(ch)) {
        ch = input.charAt(position++);
      }
      return ch;
    }
  }
}
