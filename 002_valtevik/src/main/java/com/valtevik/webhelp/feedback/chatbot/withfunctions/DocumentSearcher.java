package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.valtevik.webhelp.feedback.chatbot.c.SearchException;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResults;

/**
 * Interface for searching documents.
 */
public interface DocumentSearcher {
  /**
   * Search operation.
   * 
   * @param queriesString The string containing all queries, joined by OR.
   * @param originalUserQuestion The original question the user asked.
   * 
   * @return The search results.
   * @throws SearchException If an error occurred when searching the documents.
   */
  SearchResults search(String queriesString, String originalUserQuestion) throws SearchException;
}
