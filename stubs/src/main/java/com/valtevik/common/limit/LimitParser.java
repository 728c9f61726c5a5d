// Stand-in for the maker's limit parser library (no registry serves it): parses a plan limit
// ("10", " 5000 "); any other text, such as "Unlimited", is not a number and fails.
package com.valtevik.common.limit;

/** Parses the numeric limits of the plans. */
public final class LimitParser {
  private LimitParser() {
  }

  public static long parseLongLimit(String limit) throws LimitParseException {
    if (limit == null) {
      throw new LimitParseException("No limit");
    }
    try {
      long value = Long.parseLong(limit.trim());
      if (value < 0) {
        throw new LimitParseException("Negative limit: " + limit);
      }
      return value;
    } catch (NumberFormatException e) {
      throw new LimitParseException("Not a number: " + limit);
    }
  }

  public static int parseIntLimit(String limit) throws LimitParseException {
    long value = parseLongLimit(limit);
    if (value > Integer.MAX_VALUE) {
      throw new LimitParseException("Limit too large: " + limit);
    }
    return (int) value;
  }

  public static Integer parseIntegerLimit(String limit) throws LimitParseException {
    return parseIntLimit(limit);
  }
}
