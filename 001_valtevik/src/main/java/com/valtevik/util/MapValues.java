package com.valtevik.util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * Utility methods involving values from a java.util.Map.
 */
@SkipObfuscate(
  classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, 
  methods=SkipLevel.PUBLIC)
public class MapValues {

  /**
   * Logger for logging.
   */
  private static final Logger logger = 
    LoggerFactory.getLogger(MapValues.class.getName());
  
  /**
   * Retrieve an int value from a map.
   * 
   * @param map the associative map.
   * @param key the key.
   * @param defaultVal default value
   * @return the retrieved value.
   */
  public static <K> int getInt(Map<K, ?> map, K key, int defaultVal) {
    int ret = defaultVal;
    
    try {
      // A missing key or null value makes the unboxing throw a NullPointerException; a non-Integer
      // value throws ClassCastException. A null map also throws. Each case logs a warning and
      // returns defaultVal.
      ret = (Integer) map.get(key);
    } catch (ClassCastException e) {
      logError(key, e);
    } catch (NullPointerException e) {
      logError(key, e);
    }

    return ret;
  }
  
  /**
   * Log the error at warn level.
   * 
   * @param key The map key.
   * @param e The exception.
   */
  private static <K> void logError(K key, Exception e) {
    // Logged at warn level with the stack trace. The key is concatenated through its toString.
    logger.warn("Error retrieving key: " + key, e);
  }

  /**
   * Retrieve a string value from a map.
   * 
   * @param map the associative map.
   * @param key the key.
   * @param defaultVal default value
   * 
   * @return the retrieved value.
   */
  public static <K> String getString(Map<K, ?> map, K key, String defaultVal) {
    String ret = defaultVal;
    
    try {
      // As in getInt: a missing key, null value, null map or non-String value returns defaultVal.
      String value = (String) map.get(key);
      if (value != null) {
        ret = value;
      }
    } catch (ClassCastException e) {
      logError(key, e);
    } catch (NullPointerException e) {
      logError(key, e);
    }

    return ret;
  }
  
  /**
   * Retrieve a boolean value from a map.
   * 
   * @param map the associative map.
   * @param key the key.
   * @param defaultVal default value
   * 
   * @return the retrieved value.
   */
  public static <K> boolean getBoolean(Map<K, ?> map, K key, boolean defaultVal) {
    boolean ret = defaultVal;
    
    try {
      // Same fallback as getInt: a missing key, null value, null map or wrong type returns
      // defaultVal.
      ret = (Boolean) map.get(key);
    } catch (ClassCastException e) {
      logError(key, e);
    } catch (NullPointerException e) {
      logError(key, e);
    }

    return ret;
  }
}
