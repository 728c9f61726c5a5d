/*
 * Wraps a list of search result items and tells whether two result sets carry the same documents,
 * comparing sets of URIs, contents and titles rather than the lists themselves.
 */
package com.valtevik.webhelp.feedback.chatbot.search;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResults {
  private final List<SearchResultItem> items;
  
  public boolean matchesResults(SearchResults other) {
    if (other != null) {
      return hasSameContent(items, other.items);
    }
    return false;
  }

  
  /**
   * Order and repeats are ignored: lists [A, B] and [B, A, A] match. Missing field values go into
   * the sets as null, so two items both lacking a title still agree.
   */
  public static boolean hasSameContent(List<SearchResultItem> firstList, List<SearchResultItem> secondList) {
    // Collect URIs, contents and titles from both lists
    Set<String> firstUUIDs = new HashSet<>();
    Set<String> firstMdContents = new HashSet<>();
    Set<String> firstTitles = new HashSet<>();
    for (SearchResultItem item : firstList) {
      firstUUIDs.add(item.getField(SearchField.URI));
      firstMdContents.add(item.getField(SearchField.MD_CONTENT));
      firstTitles.add(item.getField(SearchField.TITLE));
    }

    Set<String> secondUUIDs = new HashSet<>();
    Set<String> secondMdContents = new HashSet<>();
    Set<String> secondTitles = new HashSet<>();
    for (SearchResultItem item : secondList) {
      secondUUIDs.add(item.getField(SearchField.URI));
      secondMdContents.add(item.getField(SearchField.MD_CONTENT));
      secondTitles.add(item.getField(SearchField.TITLE));
    }

    boolean uuidsMatch = firstUUIDs.equals(secondUUIDs);
    boolean mdContentsMatch = firstMdContents.equals(secondMdContents);
    boolean titlesMatch = firstTitles.equals(secondTitles);
    // All three sets must be equal; identical URIs with one changed title gives false.
    return uuidsMatch && mdContentsMatch && titlesMatch;
  }
  
  public boolean isEmpty() {
    return items.isEmpty();
  }

  public List<SearchResultItem> getItems() {
    return items;
  }

  public SearchResults(List<SearchResultItem> items) {
    super();
    // The list is kept as passed, without a copy, and getItems returns that same list.
    this.items = items;
  }
}
