package com.valtevik.webhelp.feedback.chatbot.withfunctions;

/**
 * Limits for chat.
 */
public abstract class ChatLimits {
  /**
   * Hide utility class constructor
   */
  private ChatLimits() {
  }

  /**
   * Maximum number of items.
   */
  public static final int MAX_ITEMS = 10;
  
  /**
   * Timeout in milliseconds.
   */
  public static final int TIMEOUT_MILLIS = 4500;
  
  /**
   * Longer timeout in milliseconds.
   */
  public static final int LONG_TIMEOUT_MILLIS = 45000;
}
