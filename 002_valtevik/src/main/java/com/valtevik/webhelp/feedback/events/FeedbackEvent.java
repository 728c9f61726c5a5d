package com.valtevik.webhelp.feedback.events;

import org.springframework.context.ApplicationEvent;

/**
 * The event sent when something happened in the system.
 * 
 *
 */
public abstract class FeedbackEvent extends ApplicationEvent {

  /**
   * Constructor.
   * 
   * @param source The source.
   */
  public FeedbackEvent(Object source) {
    // Spring's ApplicationEvent rejects a null source with IllegalArgumentException.
    super(source);
  }
  
  /**
   * @return The type of the event.
   */
  public abstract EventType getType();
}
