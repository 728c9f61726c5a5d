package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.webhelp.feedback.event.FeedbackEvent;

/**
 * Allow mapping from core events to framework facing events for a particular
 * {@link FeedbackEvent} type.
 * 
 * @param <T> - the type of core event to be converted to a framework facing
 *            event.
 */
public interface EventMapper<T extends FeedbackEvent> {
	
	/**
	 * Allow mapping from core events to framework facing events for a particular
	 * {@link FeedbackEvent} type.
	 * 
	 * @param coreEvent - core event
	 * @return the corresponding framework facing event.
	 */
	com.valtevik.webhelp.feedback.events.FeedbackEvent convert(T coreEvent);
}
