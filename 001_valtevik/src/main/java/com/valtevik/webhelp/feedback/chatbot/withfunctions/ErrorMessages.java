/*
 * Holds the user-facing error texts of the chat library plus two helpers: one appends an
 * exception's message as a reason suffix, the other builds a random error code.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import java.text.MessageFormat;
import java.util.UUID;

public abstract class ErrorMessages {

  /**
   * MessageFormat pattern whose {0} takes a random UUID string, so each call yields a different
   * code.
   */
  private static final String ERROR_CODE_PATTERN = "AI-ERR-{0}";

  private static final String RETRY_HINT = "Please try again or ask another question.";

  /**
   * Error messages at the level of the chat library.
   */
  public static final String ORGANIZE_FAILED = "Unable to organize the retrieved information.";
  public static final String NO_RELEVANT_INFO = "No relevant information found for the current subject.";
  public static final String TOPICS_NOT_FOUND = "Unable to find relevant information in the topics I have reviewed.";

  public static final String GENERIC_ERROR =
      "Oops! Something went wrong while generating a response. " + RETRY_HINT;

  public static final String SEARCH_ERROR =
      "Oops! It seems there was an issue searching the documentation. " + RETRY_HINT;
  public static final String KNOWLEDGE_BASE_ERROR =
      "Oops! It seems there was an issue updating my knowledge base. " + RETRY_HINT;

  /**
   * MessageFormat patterns appended after a base message; {0} takes the reason or the error code.
   */
  public static final String REASON_SUFFIX = " (Reason: {0})";
  public static final String ID_SUFFIX = " (ID: {0})";

  /**
   * Doubled single quotes are MessageFormat's escape, so the query shows inside literal single
   * quotes.
   */
  public static final String UNEXPECTED_SEARCH_ERROR = "Unexpected error occured while searching for ''{0}''";

  public static String withReason(String message, Exception cause) {

    StringBuilder sb = new StringBuilder(message);
    String detailedReason = cause.getMessage();
    // A cause with no message adds no suffix, so the base message comes back unchanged.
    if (detailedReason != null) {
      sb.append(MessageFormat.format(REASON_SUFFIX, detailedReason));
    }
    return sb.toString();
  }

  public static String newErrorCode() {
    return MessageFormat.format(ERROR_CODE_PATTERN, UUID.randomUUID().toString());
  }

  private ErrorMessages() {
  }
}
