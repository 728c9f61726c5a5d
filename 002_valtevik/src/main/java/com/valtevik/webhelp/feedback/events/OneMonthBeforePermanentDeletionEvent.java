/*
 * Subscription event reporting ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT; it forwards the admin
 * members, user email and contact email to SubscriptionEvent unchanged.
 */
package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class OneMonthBeforePermanentDeletionEvent extends SubscriptionEvent {

    public OneMonthBeforePermanentDeletionEvent(Object source, List<SubscriptionMember> adminMembers, String userEmail, String contactEmail) {
        super(source, adminMembers, userEmail, contactEmail);
    }

    @Override
    public EventType getType() {
        return EventType.ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT;
    }

}
