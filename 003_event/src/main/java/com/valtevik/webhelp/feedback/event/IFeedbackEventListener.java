/*
 * Callback type that FeedbackEventController adds and removes; handleFeedbackEvent receives a
 * feedback event.
 */
package com.valtevik.webhelp.feedback.event;

public interface IFeedbackEventListener {

  void handleFeedbackEvent(IFeedbackEvent feedbackEvent);

}
