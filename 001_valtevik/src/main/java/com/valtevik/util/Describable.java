package com.valtevik.util;

/**
 * Single abstract method, so a lambda or method reference can implement it.
 */
public interface Describable {

  /**
   * Description is purely informational, can contain non-printing characters
   * e.g. new lines, so can be formatted.
   *
   * @return The description.
   */
  String getDescription();
}
