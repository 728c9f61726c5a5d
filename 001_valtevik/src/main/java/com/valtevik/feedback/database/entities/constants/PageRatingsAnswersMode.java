package com.valtevik.feedback.database.entities.constants;

/**
 * The way the emoticon options in page rating questions will be displayed.
 */
public enum PageRatingsAnswersMode {
  /**
   * Will display nice colored icons.
   */
  ICONS, 
  
  /**
   * Only text.
   */
  TEXT;
}
