package com.valtevik.feedback.database.entities.custom;

/**
 * A custom entity which relates a feedback message to a page rating and the user who provided both of them.
 */
public interface PageRatingFeedbackInfo {
  /**
   * Each getter maps to a query column alias of the same name.
   */
  Integer getId();
  Integer getPageRatingId();
  String getFeedbackMessage();
  Long getDay();
  Integer getUserId();
}
