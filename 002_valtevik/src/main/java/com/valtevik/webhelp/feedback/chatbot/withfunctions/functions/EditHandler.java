package com.valtevik.webhelp.feedback.chatbot.withfunctions.functions;

import com.valtevik.webhelp.feedback.chatbot.c.SearchException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.Edit;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.NoRelevantTopicsException;

/**
 * Edit handler interface
 */
public interface EditHandler {
  
  /**
   * Apply edit to knowledge board
   * 
   * @param edit Edit
   * 
   * @throws SearchException Error during search
   * @throws NoRelevantTopicsException Bad input from LLM 
   */
  void apply(Edit edit) throws SearchException, NoRelevantTopicsException;
}
