package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import java.text.MessageFormat;
import java.util.UUID;

/**
 * Holds only constants and static helpers; the private constructor keeps it from being
 * instantiated.
 */
public abstract class ErrorMessages {
  /**
   * MessageFormat pattern whose {0} is filled with a random UUID string, giving "AI-ERR-" followed
   * by 36 characters.
   */
  private static final String ERROR_CODE_PATTERN = "AI-ERR-{0}";

  /**
   * Suffix of the error messages, asking the user to try again.
   */
  private static final String TRY_AGAIN_MESSAGE = "Please try again or ask another question.";

  /**
   * The message shown to the user when the knowledge board cannot be organized.
   */
  public static final String ORGANIZE_FAILED = "Unable to organize the retrieved information.";

   /**
   * Message when the AI cannot find relevant information in the topics.
   */
  public static final String NO_RELEVANT_INFO = "No relevant information found for the current subject.";

  
  /**
   * Message shown when the AI cannot find anything relevant in the topics it has reviewed.
   */
  public static final String NOT_FOUND_IN_TOPICS = "Unable to find relevant information in the topics I have reviewed.";  
  
  /**
   * The error message to show to the user when we fail to generate a response.
   */
  public static final String GENERATION_ERROR = "Oops! Something went wrong while generating a response. " + TRY_AGAIN_MESSAGE;

  /**
   * The message shown to the user when the search query has an error.
   */
  public static final String SEARCH_ERROR = "Oops! It seems there was an issue searching the documentation. " + TRY_AGAIN_MESSAGE;

  /**
   * The error message shown to the user when we fail to update our knowledge.
   */
  public static final String KNOWLEDGE_UPDATE_ERROR = "Oops! It seems there was an issue updating my knowledge base. " + TRY_AGAIN_MESSAGE;

  /**
   * Suffix used to append the reason to an error message shown to the user.
   */
  public static final String REASON_SUFFIX = " (Reason: {0})";

  /**
   * Suffix used to append the id of an exception to a message shown to the user.
   */
  public static final String ID_SUFFIX = " (ID: {0})";

  /**
   * The message shown to the user when the error is not a known search exception.
   */
  public static final String SEARCH_UNEXPECTED_ERROR = "Unexpected error occured while searching for ''{0}''";
  
  /**
   * Appends the reason as a suffix to the given base reason.
   * @param baseError The base error message.
   * @param exception The exception occured.
   * @return The reason message.
   */
  public static String appendReason(String baseError, Exception exception) {
    // When the exception has no message, the base text is returned unchanged with no suffix.
    StringBuilder errorBuilder = new StringBuilder(baseError);

    String reason = exception.getMessage();
    if (reason != null) {
      // The reason is passed as a MessageFormat argument, so braces or quotes inside it are not
      // parsed as pattern syntax.
      errorBuilder.append(MessageFormat.format(REASON_SUFFIX, reason));
    }

    return errorBuilder.toString();
  }
  
  /**
   * @return A new, random ID for an error.
   */
  public static String createErrorId() {
    // Each call yields a new id, so two calls never return the same value except by UUID
    // collision.
    return MessageFormat.format(ERROR_CODE_PATTERN, UUID.randomUUID().toString());
  }
  
  private ErrorMessages() {
    // Nothing.
  }
}
