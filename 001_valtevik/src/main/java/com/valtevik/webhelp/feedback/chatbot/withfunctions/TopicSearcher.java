package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.valtevik.webhelp.feedback.chatbot.search.SearchException;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResults;

/**
 * Documentation searcher.
 *
 */
public interface TopicSearcher {
  /**
   * Search in the topics.
   *
   * @param query         The query.
   * @param userReply     The user reply.
   * @return A list of topics that might be relevant for the given question.
   */
  SearchResults search(String query, String userReply) throws SearchException;
}
