/*
 * Subscription event reporting PAID_SUBSCRIPTION_EXPIRED; the third superclass argument here is a
 * logo URL rather than a user email.
 */
package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class PaidSubscriptionExpiredEvent extends SubscriptionEvent {

    public PaidSubscriptionExpiredEvent(Object source, List<SubscriptionMember> adminMembers, String logoUrl, String contactEmail) {
        super(source, adminMembers, logoUrl, contactEmail);
    }

    @Override
    public EventType getType() {
        return EventType.PAID_SUBSCRIPTION_EXPIRED;
    }

}
