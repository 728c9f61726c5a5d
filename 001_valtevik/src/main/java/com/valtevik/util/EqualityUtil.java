package com.valtevik.util;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ro.sync.annotations.api.API;
import ro.sync.annotations.api.APIType;
import ro.sync.annotations.api.SourceType;
import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * Utility methods for working with equality of objects and arrays.
 */
@API(type=APIType.INTERNAL, src=SourceType.PRIVATE)
@SkipObfuscate(
    classes = SkipLevel.NOT_SPECIFIED,
    fields = SkipLevel.NOT_SPECIFIED,
    methods = SkipLevel.PUBLIC)
public class EqualityUtil {
  /**
   * Compares two objects for equality, doing similar things to equals, although
   * also allowing for a null operand. URLs are compared by their external form.
   *
   * @param object1 The first object.
   * @param object2 The second object.
   * @return <code>true</code> if the objects are equal.
   */
  public static boolean isEqual(Object object1, Object object2) {

    boolean isEqual = false;

    // The same reference, including both null, is equal without calling equals.
    if (object1 == object2) {
      isEqual = true;
    } else if (object1 == null) {
      isEqual = false;
    } else if (object2 == null) {
      isEqual = false;
    } else if (object1 instanceof CharSequence && !(object2 instanceof URL)) {
      isEqual = charSequencesEqual(object1, object2);
    } else {
      // URLs are reduced to their external form so equals does not resolve host names, as
      // URL.equals can. A URL and a String holding the same text therefore compare equal.
      if (object1 instanceof URL) {
        object1 = ((URL) object1).toExternalForm();
      }

      if (object2 instanceof URL) {
        object2 = ((URL) object2).toExternalForm();
      }

      isEqual = object1.equals(object2);
    }

    return isEqual;
  }

  /**
   * Compares two objects, comparing char sequences character by character.
   * 
   * @param c1 The first char sequence to compare.
   * @param c2 The second char sequence to compare.
   * 
   * @return <code>true</code> if the objects have the same content.
   */
  private static boolean charSequencesEqual(Object c1, Object c2) {
    boolean isEqual;
    // A CharSequence compared against any other type falls back to equals.
    if (c1 instanceof CharSequence && c2 instanceof CharSequence) {
      // Two Strings take the plain equals path.
      if (c1 instanceof String && c2 instanceof String) {
        isEqual = c1.equals(c2);
      } else {
        int l;
        CharSequence ch1 = (CharSequence)c1;
        CharSequence ch2 = (CharSequence)c2;
        // Lengths are checked first so charAt never reads past the shorter sequence; the loop
        // stops at the first differing char.
        isEqual = (l = ch1.length()) == ch2.length();
        for (int i = 0; isEqual && i < l; i++) {
          isEqual = ch1.charAt(i) == ch2.charAt(i);
        }
      }
    } else {
      isEqual = c1.equals(c2);
    }
    return isEqual;
  }
  
  /**
   * Checks whether one of the objects is an array and the other not and generates a stack trace if yes.
   * These cases should be handled individually in an isEqual method explicitly rather than comparing 
   * array and non-array objects, which never are equal.
   * 
   * @param object1 The first object.
   * @param object2 The second object.
   */
  protected static void warnIfArrayMismatch(Object object1, Object object2) {
    // Both arguments must be non-null. This only prints a warning and a stack trace to standard
    // error; it never throws and does not change any comparison result.
    if (object1.getClass().isArray() != object2.getClass().isArray()) {
      System.err.println("Comparing an array with a non array object");
      new Exception().printStackTrace();
    }
  }

  /**
   * Compares two Object[] for equality.
   *
   * @param array1 The first array.
   * @param array2 The second array.
   * @return <code>true</code> if the arrays have equal elements.
   */
  public static boolean isEqualArray(Object[] array1,
      Object[] array2) {

    // Stays true when both arrays are null, so two nulls are equal.
    boolean isEqual = true;

    if (array1 != null && array2 == null) {
      isEqual = false;
    } else if (array1 == null && array2 != null) {
      isEqual = false;
    } else if (array1 != null && array2 != null) {
      if (array1.length != array2.length) {
        isEqual = false;
      } else {
        for (int i = 0; i < array1.length; i++) {
          // Elements go through isEqual, so nested arrays match only by reference or their own
          // equals, not by content.
          if (!isEqual(array1[i],array2[i])) {
            return false;
          }
        }
      }
    }

    return isEqual;
  }

  /**
   * Compares two byte[] for equality.
   *
   * @param array1
   *           The first byte array.
   * @param array2
   *           The second byte array.
   *
   * @return true if the two arrays are identical.
   */
  public static boolean isEqualBytes(byte[] array1,
      byte[] array2) {

    // Two null arrays are equal; a null and an empty array are not.
    boolean isEqual = true;

    if (array1 != null && array2 == null) {
      isEqual = false;
    } else if (array1 == null && array2 != null) {
      isEqual = false;
    } else if (array1 != null && array2 != null) {
      if (array1.length != array2.length) {
        isEqual = false;
      } else {
        for (int i = 0; i < array1.length; i++) {

          if (array1[i] != array2[i]) {

            return false;
          }
        }
      }
    }

    return isEqual;
  }

  /**
   * Compares two int[] for equality.
   *
   * @param array1 The first array.
   * @param array2 The second array.
   * @return <code>true</code> if the two arrays are identical.
   */
  public static boolean isEqualInts(int[] array1,
      int[] array2) {

    // Two null arrays are equal; a null and an empty array are not.
    boolean isEqual = true;

    if (array1 != null && array2 == null) {
      isEqual = false;
    } else if (array1 == null && array2 != null) {
      isEqual = false;
    } else if (array1 != null && array2 != null) {
      if (array1.length != array2.length) {
        isEqual = false;
      } else {
        for (int i = 0; i < array1.length; i++) {
          if (array1[i] != array2[i]) {
            return false;
          }
        }
      }
    }

    return isEqual;
  }

  /**
   * Indicates whether two collections are equal according to value.
   *
   * @param values1 The first collection.
   * @param values2 The second collection.
   * @return <code>true</code> if the collections have equal values in the same order.
   */
  public static boolean isEqualCollection(Collection<?> values1,
      Collection<?> values2)
  {
    // Order matters: [a, b] and [b, a] are unequal. Equal sizes let iter2.next() keep pace with
    // iter1.
    if (values1 == values2) {
      return true;
    } else if (values1 == null || values2 == null) {
      return false;
    }

    boolean isEqual = true;
    if (values1.size() != values2.size()) {
      isEqual = false;
    } else {
      Iterator<?> iter1 = values1.iterator();
      Iterator<?> iter2 = values2.iterator();

      while (iter1.hasNext()) {
        Object val1 = iter1.next();
        Object val2 = iter2.next();

        // Nested collections are compared recursively by value; other elements, maps included, use
        // isEqual.
        if (val1 instanceof Collection && val2 instanceof Collection) {
          isEqual = isEqualCollection((Collection<?>) val1, (Collection<?>) val2);
        } else {
          isEqual = isEqual(val1, val2);
        }

        if (!isEqual) {
          break;
        }
      }
    }
    return isEqual;
  }

  /**
   * Indicates whether two strings are equal, treating <code>null</code> as the empty string.
   *
   * @param val1 The first string.
   * @param val2 The second string.
   * @return <code>true</code> if the strings are equal.
   */
  public static boolean isEqualString(String val1, String val2) {
    // null and "" compare equal; null and " " do not.
    String thisValue = val1;

    if (thisValue == null) {
      thisValue = "";
    }

    String otherValue = val2;

    if (otherValue == null) {
      otherValue = "";
    }

    return isEqual(thisValue, otherValue);
  }

  /**
   * Indicates whether two Maps are equal according to key/value equality.
   *
   * @param map1 The first map.
   * @param map2 The second map.
   * @return <code>true</code> if the maps have the same keys with equal values.
   */
  public static boolean isEqualMap(Map<?, ?> map1, Map<?, ?> map2) {
    if (map1 == map2) {
      return true;
    } else if (map1 == null || map2 == null) {
      return false;
    }

    boolean isEqual = true;
    // Equal sizes plus every key of map1 being found in map2 mean the key sets match, so map2
    // needs no second pass.
    if (map1.size() != map2.size()) {
      isEqual = false;
    } else {
      Set<?> keys1 = map1.keySet();
      Set<?> keys2 = map2.keySet();

      Iterator<?> iter1 = keys1.iterator();
      while (iter1.hasNext()) {
        Object key1 = iter1.next();

        if (keys2.contains(key1)) {
          Object value1 = map1.get(key1);
          Object value2 = map2.get(key1);

          // Nested collections and maps are compared recursively. A key mapped to null in both
          // maps counts as equal.
          if (value1 instanceof Collection && value2 instanceof Collection) {
            isEqual = isEqualCollection((Collection<?>) value1, (Collection<?>) value2);
          }
          else if (value1 instanceof Map && value2 instanceof Map) {
            isEqual = isEqualMap((Map<?, ?>) value1, (Map<?, ?>) value2);
          } else {
            isEqual = isEqual(value1, value2);
          }

          if (!isEqual) {
            break;
          }
        } else {
          isEqual = false;
          break;
        }
      }
    }

    return isEqual;
  }
}
