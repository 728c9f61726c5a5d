/*
 * Subscription event reporting FOLLOW_UP for the given admin members and contact email; the third
 * superclass argument is always null.
 */
package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class FollowUpEvent extends SubscriptionEvent {

    public FollowUpEvent(Object source, List<SubscriptionMember> adminMembers, String contactEmail) {
        super(source, adminMembers, null, contactEmail);
    }

    @Override
    public EventType getType() {
        return EventType.FOLLOW_UP;
    }
}
