// Stand-in for the maker's utility library (no registry serves it): splits a comma separated
// list ("Feedback, Feedback AI").
package com.valtevik.common.util;

import java.util.ArrayList;
import java.util.List;

/** Splits a separated list of values. */
public final class StringListParser {
  private StringListParser() {
  }

  /**
   * @param text The list; null gives an empty list.
   * @param trim Whether each value is trimmed.
   * @param keepEmpty Whether empty values are kept.
   * @param separators The separator characters; null means a comma.
   */
  public static List<String> parse(String text, boolean trim, boolean keepEmpty, String separators) {
    List<String> values = new ArrayList<>();
    if (text != null) {
      String seps = separators == null ? "," : separators;
      StringBuilder current = new StringBuilder();
      for (int i = 0; i <= text.length(); i++) {
        if (i == text.length() || seps.indexOf(text.charAt(i)) >= 0) {
          String value = trim ? current.toString().trim() : current.toString();
          if (keepEmpty || !value.isEmpty()) {
            values.add(value);
          }
          current.setLength(0);
        } else {
          current.append(text.charAt(i));
        }
      }
    }
    return values;
  }
}
