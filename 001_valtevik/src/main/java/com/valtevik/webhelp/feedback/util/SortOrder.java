package com.valtevik.webhelp.feedback.util;

/**
 * Sorting order, ascending or descending.
 *
 */
public enum SortOrder {
  /**
   * Only two constants, so any branch on this enum has no third case to handle.
   */
  ASCENDING,
  DESCENDING
}
