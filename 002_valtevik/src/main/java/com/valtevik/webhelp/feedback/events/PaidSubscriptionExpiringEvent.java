package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Notification sent when a paid subscription expires in 14 days.
 */
public class PaidSubscriptionExpiringEvent extends SubscriptionEvent {

  /**
   * Constructor.
   *
   * @param source          The source.
   * @param members         The members notified.
   * @param subscriptionUrl The URL of the subscription page.
   * @param baseUrl         The base URL of the application.
   */
  public PaidSubscriptionExpiringEvent(Object source, List<SubscriptionMember> members, String subscriptionUrl, String baseUrl) {
    super(source, members, subscriptionUrl, baseUrl);
  }

  @Override
  public EventType getType() {
    return EventType.PAID_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE;
  }
}
