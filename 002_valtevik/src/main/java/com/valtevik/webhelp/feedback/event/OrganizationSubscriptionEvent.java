/*
 * Carries an organization subscription along with the event kind and the host URI, which the
 * FeedbackEvent constructor strips of path and query.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.webhelp.feedback.events.EventKind;

public class OrganizationSubscriptionEvent extends FeedbackEvent {
  private OrganizationSubscription subscription;

  public OrganizationSubscriptionEvent(EventKind kind, String uri, OrganizationSubscription subscription) {
    super(kind, uri);
    this.subscription = subscription;
  }

  public OrganizationSubscription getSubscription() {
    return subscription;
  }
}
