/*
 * Turns page-view limit events into notifications addressed to the event's user. A platform-limit
 * event of the user-id kind becomes a PlatformPageViewsExceededEvent, and an organization-limit
 * event of the counts kind becomes an OrganizationPageViewsExceededEvent. Any other event logs an
 * error and yields null.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.OrganizationPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.PlatformPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.SourceEventType;
import com.valtevik.webhelp.feedback.event.UserBaseEvent;
import com.valtevik.webhelp.feedback.event.UserCountsEvent;
import com.valtevik.webhelp.feedback.event.UserIdEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Converts the specific page view events to the page view notification events.
 */
@Component
public class PageViewEventHandler implements EventHandler<UserBaseEvent> {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(PageViewEventHandler.class);

  @Override
  public Notification handle(UserBaseEvent event) {
    Notification notification = null;
    // Both the type and the runtime class must match; a platform-limit type on another event class
    // falls through to the error branch.
    if (event.getType() == SourceEventType.PLATFORM_PAGE_VIEWS_EXCEEDED && event instanceof UserIdEvent) {
      notification = createPlatformPageViewsExceededNotification((UserIdEvent) event);
    } else
      if (event.getType() == SourceEventType.ORGANIZATION_PAGE_VIEWS_EXCEEDED && event instanceof UserCountsEvent) {
        notification = createOrganizationPageViewsExceededNotification((UserCountsEvent) event);
      } else {
        if (logger.isErrorEnabled()) {
          logger.error("No event matches for the given event source");
        }
      }

    // Null means no notification should be sent.
    return notification;
  }

  private static Notification createOrganizationPageViewsExceededNotification(UserCountsEvent userEvent) {
    User user = userEvent.getUser();
    // The recipient is built from the event's user id and email, next to the event's counts and
    // URL.
    return new OrganizationPageViewsExceededEvent(userEvent.getType(), userEvent.getCounts(), userEvent.getUrl(),
        new Recipient(user.getId(), user.getEmail()));
  }

  private static Notification createPlatformPageViewsExceededNotification(UserIdEvent userIdEvent) {
    User user = userIdEvent.getUser();
    // The event's own user id is passed as well as the recipient built from its user.
    return new PlatformPageViewsExceededEvent(userIdEvent.getType(), userIdEvent.getUserId(), userIdEvent.getUrl(),
        new Recipient(user.getId(), user.getEmail()));
  }

}
