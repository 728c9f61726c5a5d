package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Five days have passed since the subscription ended.
 * 
 * <pre>
 * <pre>
 * {
 * "typeOfEvent":"subscription-five-days-passed",
 * "members":[{"seats":1,"name":"First Last1","email":"...","role":"user"}],
 * "platformName":"...",
 * "organizationSupportEmailAddress":"...",
 * "organizationName":"Organization name"
 * }
 * </pre>
 */
public class SubscriptionFiveDaysPassedEvent extends SubscriptionEvent {

  /**
   * Constructor.
   * 
   * @param source The source.
   * @param members The members that need to be notified about the event.
   * @param platformName The name of the platform for which this notification was sent.
   * @param supportEmail The owner support email.
   */
  public SubscriptionFiveDaysPassedEvent(
      Object source,
      List<SubscriptionMember> members, 
      String platformName,
      String supportEmail) {
    // Same shared subscription payload. SubscriptionEvent handles members, platform name and
    // support email, and getType() is the only difference.
    super(source, members, platformName, supportEmail);
  }

  @Override
  public EventType getType() {
    // Value "subscription-five-days-passed".
    return EventType.SUBSCRIPTION_FIVE_DAYS_PASSED;
  }
}
