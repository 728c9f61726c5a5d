package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.event.OrganizationPageViewsEvent;
import com.valtevik.webhelp.feedback.event.PageViewsExceededEvent;
import com.valtevik.webhelp.feedback.event.UserBasedEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.OrganizationPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.PlatformPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.model.Recipient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Turns page-view limit events into notifications. The event kind and the event's runtime class
 * must both match, or no notification is built.
 */
@Component
public class PageViewsEventMapper implements EventMapper<UserBasedEvent> {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(PageViewsEventMapper.class);

  /**
   * Build the {@link FeedbackEvent} notification.
   * 
   * @param event      The global event.
   * 
   * @return the notification.
   */  
  @Override
  public FeedbackEvent convert(UserBasedEvent event) {
    FeedbackEvent notification = null;
    // The subclass is checked along with the kind, so a PLATFORM_PAGE_VIEWS_EXCEEDED kind on a
    // plain UserBasedEvent is logged here rather than failing on the cast.
    if (event.getType() == EventKind.PLATFORM_PAGE_VIEWS_EXCEEDED && event instanceof PageViewsExceededEvent) {
      notification = buildPageViewsExceededNotification((PageViewsExceededEvent)event);
    } else if (event.getType() == EventKind.ORGANIZATION_PAGE_VIEWS_EXCEEDED && event instanceof OrganizationPageViewsEvent) {
      notification = buildOrganizationPageViewsNotification((OrganizationPageViewsEvent)event);
    } else if (LOG.isErrorEnabled()) {
      LOG.error("No event matches for the given event source");
    }
    
    return notification;
  }

  /**
   * Build the {@link FeedbackEvent} notification for users connected to the organization
   * when the organization page views limit is reached.
   * 
   * @param event The global event.
   */
  private static FeedbackEvent buildOrganizationPageViewsNotification(OrganizationPageViewsEvent event) {
    // The recipient is the event's own user. A null user makes this throw NullPointerException.
    User user = event.getUser();
    return new OrganizationPageViewsExceededEvent(
        event.getType(), 
        event.getPageViews(), 
        event.getUri(), 
        new Recipient(
            user.getId(), 
            user.getEmail()));
  }

  /**
   * Build the {@link FeedbackEvent} notification for users connected to the platform
   * when the platform page views limit is reached.
   * 
   * @param event The global event.
   */
  private static FeedbackEvent buildPageViewsExceededNotification(PageViewsExceededEvent event) {
    User user = event.getUser();
    return new PlatformPageViewsExceededEvent(
        event.getType(), 
        event.getPageViews(), 
        event.getUri(), 
        new Recipient(
            user.getId(), 
            user.getEmail()));
  }

}
