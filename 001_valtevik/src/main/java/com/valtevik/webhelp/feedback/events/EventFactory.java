package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.handlers.EventMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Creates the notification event of a domain event through the mapper of its type: the mapper
 * whose domain event type is the closest one to the event's class.
 */
@Component
public class EventFactory {

  /**
   * The mappers, one for each kind of domain event.
   */
  @Autowired
  private List<EventMapper<?>> mappers;

  /**
   * @param event The domain event.
   * @return The notification event, or <code>null</code> when no mapper creates one.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public FeedbackEvent create(com.valtevik.webhelp.feedback.event.FeedbackEvent event) {
    EventMapper mapper = null;
    Class<?> mapperType = null;
    for (EventMapper<?> candidate : mappers) {
      Class<?> type = ResolvableType.forClass(ClassUtils.getUserClass(candidate))
          .as(EventMapper.class).getGeneric(0).resolve();
      if (type != null && type.isInstance(event)
          && (mapperType == null || mapperType.isAssignableFrom(type))) {
        mapper = candidate;
        mapperType = type;
      }
    }
    return mapper != null ? mapper.convert(event) : null;
  }
}
