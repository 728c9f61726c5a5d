package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.event.FeedbackEvent;

/**
 * Receives the domain events that the controllers, services and tasks publish and hands them on
 * to the notification listeners.
 */
public interface EventHandler {

  /**
   * Handles a domain event.
   *
   * @param feedbackEvent The domain event.
   */
  void handle(FeedbackEvent feedbackEvent);
}
