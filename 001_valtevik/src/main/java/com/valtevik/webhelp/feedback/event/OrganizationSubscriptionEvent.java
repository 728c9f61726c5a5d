/*
 * Event that carries an OrganizationSubscription entity together with the type and origin URL.
 * SubscriptionLabelEvent extends it to add a label and a timestamp.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.webhelp.feedback.events.EventType2;

public class OrganizationSubscriptionEvent extends BaseEvent{
  
  private OrganizationSubscription subscription;

  
  public OrganizationSubscriptionEvent(EventType2 eventType, String url, OrganizationSubscription subscription) {
    super(eventType, url);
    this.subscription = subscription;
  }

  public OrganizationSubscription getSubscription() {
    return subscription;
  }

}
