package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * The trial subscription has expired.
 * 
 * <pre>
 * <pre>
 * {
 * "typeOfEvent":"trial-subscription-expired",
 * "members":[{"seats":1,"name":"First Last1","email":"...","role":"user"}],
 * "platformName":"...",
 * "organizationSupportEmailAddress":"...",
 * "organizationName":"Organization name"
 * }
 * </pre>
 * 
 */
public class TrialSubscriptionExpiredEvent extends SubscriptionEvent {
  
  /**
   * Constructor.
   * 
   * @param source The source.
   * @param members The members that need to be notified about the event.
   * @param platformName The name of the platform for which this notification was sent
   * @param supportEmail The owner support email.
   */
  public TrialSubscriptionExpiredEvent(
      Object source, 
      List<SubscriptionMember> members, 
      String platformName,
      String supportEmail) {
    // Shares the subscription payload with its siblings. Members, platform name and support email
    // are handled by SubscriptionEvent.
    super(source, members,  platformName, supportEmail);
  }

  @Override
  public EventType getType() {
    // Value "trial-subscription-expired". Several recipients may get this type.
    return EventType.TRIAL_SUBSCRIPTION_EXPIRED;
  }
}
