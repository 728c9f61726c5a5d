package com.valtevik.util;

/**
 * Utility class to deal with number types.
 */
public final class NumberParser {
  
  private NumberParser() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  // Methods for byte
  // -----------------------------------------------------
  /**
   * Parses a value represented by a string in the decimal radix to the corresponding byte primitive.
   * 
   * @param byteString
   *          The string converted to byte.
   * @return The converted byte.
   * 
   * @throws UtilityException
   *           Thrown when the input string could not be converted.
   * @see java.lang.Byte#parseByte
   */
  public static byte parseByte(String byteString) throws UtilityException {
    return parseByteRadix(byteString, 10);
  }
  
  /**
   * Parses a value represented by a string in the given radix to the corresponding byte primitive.
   * 
   * @param byteString
   *          The string converted to byte.
   * 
   * @param radix
   *          The given radix.
   * @return The converted byte.
   * 
   * @throws UtilityException
   *           Thrown when the input string could not be converted.
   * @see java.lang.Byte#parseByte
   */
  public static byte parseByteRadix(String byteString, int radix) throws UtilityException {
    try {
      return Byte.parseByte(byteString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  /**
   * Creates a Byte object of the string in the decimal radix.
   * 
   * @param byteString
   *          The string converted to Byte object.
   * @return The converted Byte.
   * 
   * @throws UtilityException
   *           Thrown when the input string could not be converted.
   * @see java.lang.Byte#valueOf
   */
  public static Byte valueOfByte(String byteString) throws UtilityException {
    return valueOfByteRadix(byteString, 10);
  }
  
  /**
   * Creates a Byte object of the string in the given radix.
   * 
   * @param byteString
   *          The string converted to Byte object.
   * @param radix
   *          The given radix.
   * @return The converted Byte.
   * 
   * @throws UtilityException
   *           Thrown when the input string could not be converted.
   * @see java.lang.Byte#valueOf
   */
  public static Byte valueOfByteRadix(String byteString, int radix) throws UtilityException {
    try {
      return Byte.valueOf(byteString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  // Methods for short
  // -----------------------------------------------------
  
  /**
   * Parses a short in the decimal radix.
   * 
   * @see #parseShortRadix(String, int)
   */
  public static short parseShort(String shortString) throws UtilityException {
    return parseShortRadix(shortString, 10);
  }
  
  public static short parseShortRadix(String shortString, int radix) throws UtilityException {
    try {
      return Short.parseShort(shortString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  public static Short valueOfShort(String shortString) throws UtilityException {
    return valueOfShortRadix(shortString, 10);
  }
  
  public static Short valueOfShortRadix(String shortString, int radix) throws UtilityException {
    try {
      return Short.valueOf(shortString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  // Methods for integers
  // -----------------------------------------------------
  
  public static int parseIntRadix(String intString, int radix) throws UtilityException {
    try {
      return Integer.parseInt(intString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  /**
   * Parses an int in the decimal radix.
   * 
   * @see #parseIntRadix(String, int)
   */
  public static int parseInt(String intString) throws UtilityException {
    return parseIntRadix(intString, 10);
  }
  
  public static Integer valueOfInt(String intString) throws UtilityException {
    return valueOfIntRadix(intString, 10);
  }
  
  public static Integer valueOfIntRadix(String intString, int radix) throws UtilityException {
    try {
      return Integer.valueOf(intString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  
  /**
   * Wraps an <code>int</code> value to an {@link java.lang.Integer Integer}.
   * @param intValue The value to box.
   * @return An <code>Integer</code> instance.
   */
  public static Integer boxInt(int intValue) {
    return Integer.valueOf(intValue);
  }
  
  // Methods for longs
  // -----------------------------------------------------
  
  public static long parseLong(String longString) throws UtilityException {
    return parseLongRadix(longString, 10);
  }
  
  public static long parseLongRadix(String longString, int radix) throws UtilityException {
    try {
      return Long.parseLong(longString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  public static Long valueOfLong(String longString) throws UtilityException {
    return valueOfLongRadix(longString, 10);
  }
  
  public static Long valueOfLongRadix(String longString, int radix) throws UtilityException {
    try {
      return Long.valueOf(longString, radix);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  /**
   * Wraps a <code>long</code> value to a {@link java.lang.Long Long}.
   * 
   * @param longValue
   *          The value to box.
   * @return A <code>Long</code> instance.
   */
  public static Long boxLong(long longValue) {
    return Long.valueOf(longValue);
  }
  
  // Methods for floats
  // -----------------------------------------------------
  
  public static float parseFloat(String floatString) throws UtilityException {
    try {
      return Float.parseFloat(floatString);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  public static Float valueOfFloat(String floatString) throws UtilityException {
    try {
      return Float.valueOf(floatString);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  /**
   * Wraps a <code>float</code> value to a {@link java.lang.Float Float}.
   * 
   * @param floatValue
   *          The value to box.
   * @return A <code>Float</code> instance.
   */
  public static Float boxFloat(float floatValue) {
    return Float.valueOf(floatValue);
  }
  
  
  
  
  // Methods for doubles
  // -----------------------------------------------------
  
  public static double parseDouble(String doubleString) throws UtilityException {
    try {
      return Double.parseDouble(doubleString);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
  
  public static Double valueOfDouble(String doubleString) throws UtilityException {
    try {
      return Double.valueOf(doubleString);
    } catch (NumberFormatException e) {
      throw new UtilityException(e.getMessage(), e);
    }
  }
}
