/*
 * Checked error raised when a turn finds no usable information to answer.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

public class NoRelevantTopicsException extends Exception {
  public NoRelevantTopicsException(String message) {
    super(message);
  }
}
