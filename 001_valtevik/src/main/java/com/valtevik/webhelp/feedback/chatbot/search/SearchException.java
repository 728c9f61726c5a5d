/*
 * Checked exception signalling that a search failed, keeping the underlying exception as its
 * cause.
 */
package com.valtevik.webhelp.feedback.chatbot.search;

public class SearchException extends Exception {
  private static final long serialVersionUID = 1L;

  public SearchException(String message, Exception e) {
    super(message, e);
  }
}
