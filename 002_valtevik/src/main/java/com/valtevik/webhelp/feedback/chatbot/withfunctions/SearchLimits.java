package com.valtevik.webhelp.feedback.chatbot.withfunctions;

/**
 * Limits.
 */
public abstract class SearchLimits {
  /**
   * Maximum knowledge entries.
   */
  public static final int MAX_RESULTS = 10;
  /**
   * Maximum number of characters of a knowledge entry.
   */
  public static final int MAX_ENTRY_CHARS = 4500;
  /**
   * Maximum total number of characters in the knowledge board.
   */
  public static final int MAX_TOTAL_CHARS = 45000;
  
  /**
   * The total equals MAX_RESULTS times MAX_ENTRY_CHARS: 10 × 4500 = 45000.
   */
  private SearchLimits() {
    // Nothing.
  }
}
