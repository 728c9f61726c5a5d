package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Event sent when the trial subscription is close to expiring.
 * 
 * <pre>
 * {
 * "typeOfEvent":"trial-subscription-is-close-to-expire",
 * "members":[{"seats":1,"name":"First Last1","email":"...","role":"user"}],
 * "platformName":"...",
 * "organizationSupportEmailAddress":"...",
 * "organizationName":"Organization name"
 * }
 * </pre>
 * 
 */
public class TrialSubscriptionCloseToExpireEvent extends SubscriptionEvent {

  /**
   * Constructor.
   * 
   * @param source The source.
   * @param members The members that need to be notified about the event.
   * @param platformName The name of the platform for which this notification was sent
   * @param supportEmail The owner support email.
   */
  public TrialSubscriptionCloseToExpireEvent(
      Object source,
      List<SubscriptionMember> members, 
      String platformName,
      String supportEmail) {
    // Every subscription event shares this payload shape. Only getType() tells them apart, and
    // SubscriptionEvent handles members, platform name and support email.
    super(source, members, platformName, supportEmail);
  }

  @Override
  public EventType getType() {
    // Value "trial-subscription-is-close-to-expire". Several recipients may get this type.
    return EventType.TRIAL_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE;
  }
}
