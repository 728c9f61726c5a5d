package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * The mapper passes the page-view count to the platform-limit notification.
 */
public class PageViewsExceededEvent extends UserBasedEvent {
  
  /**
   * The page views.
   */
  private Integer pageViews;

  /**
   * The constructor.
   * 
   * @param kind      The type of event.
   * @param uri       The host URI.
   * @param user      The user to notify.
   * @param pageViews The page views.
   */
  public PageViewsExceededEvent(EventKind kind, String uri, User user, Integer pageViews) {
    super(kind, uri, user);
    this.pageViews = pageViews;
  }

  /**
   * @return the page views.
   */
  public Integer getPageViews() {
    return pageViews;
  }
  
}
