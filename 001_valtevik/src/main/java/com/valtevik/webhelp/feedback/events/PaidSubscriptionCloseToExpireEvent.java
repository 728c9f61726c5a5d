package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class PaidSubscriptionCloseToExpireEvent extends ListedFeedbackEvent {

    /**
     * Constructor
     *
     * @param source The object on which the event initially occurred
     */
    public PaidSubscriptionCloseToExpireEvent(Object source, List<EventParticipant> participants, String siteName, String siteUrl) {
        super(source, participants, siteName, siteUrl);
    }

    @Override
    public EventType getType() {
        // A separate constant from the PAID_SUBSCRIPTION_EXPIRED used by
        // PaidSubscriptionExpiredEvent, so listeners can tell the two apart.
        return EventType.PAID_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE;
    }

}
