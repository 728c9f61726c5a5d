package com.valtevik.util;

import java.util.List;

/**
 * A lookup for entries by name.
 */
public interface EntryLookup {
  /**
   * Lookup an entry.
   * 
   * @param name The name of the searched entry.
   * @return The list of matches.
   */
  List<? extends UrlMapper> lookup(String name);
}
