package com.valtevik.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods.
 */
public class DelimitedSplitter {

  /**
   * Splits a delimited string. A backslash escapes a backslash or the delimiter.
   *
   * @param valuesStr
   *          The property cannot be <code>null</code>.
   * @param commas
   *          Use commas as delimiters, otherwise semicolons.
   * @param omitLast
   *          Omit the trailing value that is not followed by a delimiter.
   * @param defaultValue
   *          The default values. If no value was found.
   * @return The list of values.
   */
  public static List<String> split(
      final String valuesStr,
      final boolean commas,
      final boolean omitLast,
      final List<String> defaultValue) {

    // Example with commas: "a\,b,c\\d" gives ["a,b", "c\d"]; with omitLast the trailing "c\d" is
    // dropped, giving ["a,b"].
    int separator = commas ? ',' : ';';
    List<String> values = new ArrayList<>();

    StringBuffer tmp = new StringBuffer();
    char[] charArray = valuesStr.toCharArray();
    int length = charArray.length;
    for (int i = 0; i < length; i++) {
      if (charArray[i] == '\\') {
        if (i < length - 1 && charArray[i + 1] == '\\') {
          tmp.append('\\');
          i++;
        } else if (i < length - 1 && charArray[i + 1] == separator) {
          tmp.append((char) separator);
          i++;
        } else {
          // A backslash before any other character, or at the very end, is kept as is.
          tmp.append('\\');
        }
      } else if (charArray[i] == separator) {
        values.add(tmp.toString());
        tmp.setLength(0);
      } else {
        tmp.append(charArray[i]);
      }
    }

    // An empty tail is never added, so "a," gives ["a"], while ",b" gives ["", "b"].
    if (!omitLast && tmp.length() > 0) {
      values.add(tmp.toString());
      tmp.setLength(0);
    }

    // The caller's defaultValue list itself is returned, not a copy.
    if (values.isEmpty() && defaultValue != null) {
      values = defaultValue;
    }
    return values;
  }
}
