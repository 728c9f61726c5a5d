package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * The first threshold of organization accounts was exceeded.
 * 
 * <pre>
 * <pre>
 * {
 * "typeOfEvent":"subscription-threshold-one-exceeded",
 * "members":[{"seats":1,"name":"First Last1","email":"...","role":"user"}],
 * "platformName":"...",
 * "organizationSupportEmailAddress":"...",
 * "organizationName":"Organization name"
 * }
 * </pre>

 */
public class SubscriptionThresholdOneExceededEvent extends SubscriptionEvent {

  /**
   * Constructor.
   * 
   * @param source The source.
   * @param members The members that need to be notified about the event.
   * @param platformName The name of the platform for which this notification was sent
   * @param supportEmail The owner support email.
   */
  public SubscriptionThresholdOneExceededEvent(
      Object source, 
      List<SubscriptionMember> members, 
      String platformName,
      String supportEmail) {
    // Shares the subscription payload with its siblings. Members, platform name and support email
    // are handled by SubscriptionEvent.
    super(source, members, platformName, supportEmail);
  }

  @Override
  public EventType getType() {
    // Value "subscription-threshold-one-exceeded", the first of three threshold types.
    return EventType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED;
  }
}
