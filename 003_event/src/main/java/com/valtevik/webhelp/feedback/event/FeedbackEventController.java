/*
 * Declares the operations for adding and removing feedback listeners and for announcing a feedback
 * event.
 */
package com.valtevik.webhelp.feedback.event;

public interface FeedbackEventController {

  void addFeedbackEventListener(IFeedbackEventListener listener);

  void removeFeedbackEventListener(IFeedbackEventListener listener);

  void notifyFeedbackEvent(IFeedbackEvent feedbackEvent);

}
