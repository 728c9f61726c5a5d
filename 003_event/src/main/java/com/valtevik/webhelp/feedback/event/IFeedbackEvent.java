/*
 * Common type for feedback events; it exposes only the event's kind through getType.
 */
package com.valtevik.webhelp.feedback.event;

public interface IFeedbackEvent {

  FeedbackEventType getType();

}
