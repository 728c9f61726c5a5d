// Stand-in for the maker's utility library (no registry serves it): parses a count or a number
// of days in a licence ("5", " 365 ").
package com.valtevik.common.util;

/** Parses the numeric limits of a licence. */
public final class LimitParser {
  private LimitParser() {
  }

  public static int parseLimit(String limit) throws LimitParseException {
    try {
      int value = Integer.parseInt(limit.trim());
      if (value < 0) {
        throw new LimitParseException("Negative limit: " + limit);
      }
      return value;
    } catch (NumberFormatException | NullPointerException e) {
      throw new LimitParseException("Not a number: " + limit);
    }
  }
}
