/*
 * Turns domain feedback events into this package's FeedbackEvent through EventFactory and hands
 * each result to Spring's ApplicationEventPublisher, which passes it to the registered listeners.
 * dispatch and handle follow the same path. When the factory returns null, the failure is logged
 * and the event goes no further.
 */
package com.valtevik.webhelp.feedback.events;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class EventDispatcher implements EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(EventDispatcher.class);

    @Autowired
    private ApplicationEventPublisher eventPublisher;
    @Autowired
    private EventFactory eventFactory;

    @Override
    public void handle(com.valtevik.webhelp.feedback.event.FeedbackEvent feedbackEvent) {
    	// A null from the factory is the only case in which nothing is published, and no exception
    	// reaches the caller for it.
    	FeedbackEvent event = eventFactory.create(feedbackEvent);
        if (event != null) {
            eventPublisher.publishEvent(event);
        } else {
            if (logger.isErrorEnabled()) {
                logger.error("No event created for {}. An error occured while trying to create the event.", feedbackEvent.getType());
            }
        }
    }

    /**
     * Dispatches a domain event, as {@link #handle}.
     *
     * @param feedbackEvent The domain event.
     */
    public void dispatch(com.valtevik.webhelp.feedback.event.FeedbackEvent feedbackEvent) {
        handle(feedbackEvent);
    }
}
