/*
 * Orders strings alphabetically ignoring case, breaks ties by reversed case-sensitive order, and
 * sorts null before any non-null value, with two nulls equal.
 */
package com.valtevik.util;

import java.util.Comparator;

/**
 * The case insensitive comparator.
 *
 */
public class CaseInsensitiveComparator implements Comparator {
  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Object o1, Object o2) {
    int compare = -1;
    if (o1 != null && o2 != null) {
      if (o1 instanceof String && o2 instanceof String) {
        String str1 = (String)o1;
        String str2 = (String)o2;
        compare = str1.compareToIgnoreCase(str2);
        if (compare == 0) {
          // For a case-only tie such as "a" and "A", compareTo gives 32, negated to -32, so "a"
          // sorts first.
          compare = -(str1.compareTo(str2));
        }
      }
    } else {
      if (o1 != o2) {
        compare = o1 == null ? -1 : 1;
      } else {
        compare = 0;
      }
    }
    return compare;
  }
}
