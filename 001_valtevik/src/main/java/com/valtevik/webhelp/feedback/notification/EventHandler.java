package com.valtevik.webhelp.feedback.notification;

import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.event.BaseEvent;

/**
 * Interface for handling the specific events.
 *
 * @param <T> Specific event type.
 */
public interface EventHandler<T extends BaseEvent> {

  /**
   * Handles a specific event.
   * @param event The specific event.
   * @return The associated notification event.
   */
  Notification handle(T event);

}
