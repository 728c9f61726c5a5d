package com.valtevik.webhelp.feedback.chatbot.withfunctions.functions;

import com.valtevik.webhelp.feedback.chatbot.search.SearchException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.Edit;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.RelevantInfoNotFoundException;

/**
 * An open ai function that makes edits to documents.
 */
public interface EditFunction {
  
  /**
   * Apply an edit to a document.
   * 
   * @param edit the edit to apply
   * 
   * @throws SearchException when the search fails.
   * @throws RelevantInfoNotFoundException when the content to change was not found in the documentation.
   */
  void apply(Edit edit) throws SearchException, RelevantInfoNotFoundException;
}
