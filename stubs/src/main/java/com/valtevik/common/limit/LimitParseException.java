// Stand-in for the maker's limit parser library (no registry serves it): the error of LimitParser.
package com.valtevik.common.limit;

/** A limit that is not a whole number of zero or more. */
public class LimitParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public LimitParseException(String message) {
    super(message);
  }
}
