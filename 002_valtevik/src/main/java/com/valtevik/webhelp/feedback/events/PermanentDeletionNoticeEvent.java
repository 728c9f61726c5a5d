package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Notification sent one week before the data of an expired subscription is deleted.
 */
public class PermanentDeletionNoticeEvent extends SubscriptionEvent {

  /**
   * Constructor.
   *
   * @param source          The source.
   * @param members         The members notified.
   * @param subscriptionUrl The URL of the subscription page.
   * @param baseUrl         The base URL of the application.
   */
  public PermanentDeletionNoticeEvent(Object source, List<SubscriptionMember> members, String subscriptionUrl, String baseUrl) {
    super(source, members, subscriptionUrl, baseUrl);
  }

  @Override
  public EventType getType() {
    return EventType.ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT;
  }
}
