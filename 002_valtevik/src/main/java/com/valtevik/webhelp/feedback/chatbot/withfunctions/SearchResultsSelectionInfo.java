/*
 * Indexes chosen by the selection prompt; null or empty counts as no selection.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import java.util.List;

import lombok.Data;

@Data
public class SearchResultsSelectionInfo {
  private List<Integer> selected;

  public boolean hasSelections() {
    return selected != null && !selected.isEmpty();
  }
}
