/*
 * Holds a query and the items its search returned, and compares two result lists by content rather
 * than order, so callers can tell whether a new search produced the same items as an earlier one.
 */
package com.valtevik.webhelp.feedback.chatbot.c;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

public class SearchResults {

  @Getter
  private final String query;

  @Getter
  private final List<SearchResultItem> results;

  public SearchResults(String query, List<SearchResultItem> results) {
    this.query = query;
    this.results = results;
  }

  /**
   * Builds, for each list, the sets of URI, MD_CONTENT (with getField's text fallback) and title
   * values, and returns true only when all three pairs of sets are equal; order and duplicates are
   * ignored, so [A, A] matches [A] and [A, B] matches [B, A], and missing fields count as null
   * entries.
   */
  public static boolean sameResults(List<SearchResultItem> l1, List<SearchResultItem> l2) {
    Set<String> titles = new HashSet<>();
    Set<String> descriptions = new HashSet<>();
    Set<String> contents = new HashSet<>();

    for (SearchResultItem item : l1) {
      titles.add(item.getField(SearchField.URI));
      descriptions.add(item.getField(SearchField.MD_CONTENT));
      contents.add(item.getField(SearchField.TITLE));
    }
    Set<String> otherUrls = new HashSet<>();
    Set<String> otherTitles = new HashSet<>();
    Set<String> otherDescs = new HashSet<>();

    for (SearchResultItem item : l2) {
      otherUrls.add(item.getField(SearchField.URI));
      otherDescs.add(item.getField(SearchField.MD_CONTENT));
      otherTitles.add(item.getField(SearchField.TITLE));
    }
    return titles.equals(otherUrls) && descriptions.equals(otherDescs) && contents.equals(otherTitles);

  }

  public boolean sameAs(SearchResults other) {
    // A null other gives false instead of an exception.
    return other != null && sameResults(results, other.results);
  }

  public boolean isEmpty() {
    return results.isEmpty();
  }
}
