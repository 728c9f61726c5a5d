package com.valtevik.webhelp.feedback.chatbot.withfunctions;

/**
 * Exception thrown if we fail to find or organize relevant information to answer the user question.
 */
public class RelevantInfoNotFoundException extends Exception {

  /**
   * Checked; sendMessage shows its message to the user unchanged.
   */
  public RelevantInfoNotFoundException(String string) {
    super(string);
  }
}
