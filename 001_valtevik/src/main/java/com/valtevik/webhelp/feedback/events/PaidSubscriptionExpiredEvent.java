package com.valtevik.webhelp.feedback.events;

import java.util.List;

/** Will be sent when an organization's paid subscription expires. */
public class PaidSubscriptionExpiredEvent extends ListedFeedbackEvent {

  public PaidSubscriptionExpiredEvent(Object source, List<EventParticipant> participants, String siteName, String siteUrl) {
    // Participants, site name and site URL are all kept by the base event.
    super(source, participants, siteName, siteUrl);
  }

  @Override
  public EventType getType() {
    return EventType.PAID_SUBSCRIPTION_EXPIRED;
  }
}
