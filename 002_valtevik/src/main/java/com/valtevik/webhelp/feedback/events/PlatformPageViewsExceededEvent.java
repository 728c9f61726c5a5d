package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

/**
 * Notification sent when the page views of the platform exceeded a threshold.
 */
public class PlatformPageViewsExceededEvent extends FeedbackEvent {
  /**
   * The threshold of page views exceeded.
   */
  private Integer pageViews;
  /**
   * The base URL of the application.
   */
  private String baseUrl;
  /**
   * The user notified.
   */
  private Recipient recipient;

  /**
   * Constructor.
   *
   * @param source    The source.
   * @param pageViews The threshold of page views exceeded.
   * @param baseUrl   The base URL of the application.
   * @param recipient The user notified.
   */
  public PlatformPageViewsExceededEvent(Object source, Integer pageViews, String baseUrl, Recipient recipient) {
    super(source);
    this.pageViews = pageViews;
    this.baseUrl = baseUrl;
    this.recipient = recipient;
  }

  @Override
  public EventType getType() {
    return EventType.PLATFORM_PAGE_VIEWS_EXCEEDED;
  }

  /**
   * @return The threshold of page views exceeded.
   */
  public Integer getPageViews() {
    return pageViews;
  }

  /**
   * @return The base URL of the application.
   */
  public String getUrl() {
    return baseUrl;
  }

  /**
   * @return The user notified.
   */
  public Recipient getSubscription() {
    return recipient;
  }
}
