/*
 * Turns a base event into a Notification through EventFactory, then publishes it with Spring's
 * ApplicationEventPublisher. Listeners therefore receive the converted notification, not the
 * original event.
 */
package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.event.BaseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * Spring implementation of an {@link EventDispatcher}.
 */
@Component
public class SpringEventDispatcher implements EventDispatcher {

  private static final Logger logger = LoggerFactory.getLogger(SpringEventDispatcher.class);

  @Autowired
  private ApplicationEventPublisher eventPublisher;

  @Autowired
  private EventFactory eventFactory;

  @Override
  public void dispatch(BaseEvent event) {
    Notification createdEvent = eventFactory.create(event);
    // If the factory returns null, nothing is published. Only the event type is logged, and the
    // caller gets no exception.
    if (createdEvent != null) {
      eventPublisher.publishEvent(createdEvent);
    } else {
      if (logger.isErrorEnabled()) {
        logger.error("No event created for {}. An error occured while trying to create the event.", event.getType());
      }
    }
  }
}
