package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.event.BaseEvent;

/**
 * Event type dispatcher.
 */
public interface EventDispatcher {
  /**
   * Sends the event.
   *
   * @param event The event to be sent.
   */
  void dispatch(BaseEvent event);
}
