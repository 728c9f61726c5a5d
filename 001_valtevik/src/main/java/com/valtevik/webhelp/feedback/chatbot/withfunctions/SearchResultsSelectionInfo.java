package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * Describes which from the search results are relevant to the user question.
 * </p>
 */
@Data
public class SearchResultsSelectionInfo {
  
  /**
   * @return <code>true</code> if any search result was selected
   */
  public boolean isUsable() {
    // An empty list means unusable. A null list, for example when selected was never set, throws
    // NullPointerException.
    return !selected.isEmpty();
  }

  /**
   * <p>
   * The indices of the selected search results.
   * </p>.
   */
  private List<Integer> selected;

}
