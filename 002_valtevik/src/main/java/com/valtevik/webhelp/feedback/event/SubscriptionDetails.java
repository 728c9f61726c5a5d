/*
 * Carries an organization subscription event with an extra label and timestamp; the kind, request
 * URL and subscription go to the parent constructor, and the two extras are kept as passed.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.webhelp.feedback.events.EventKind;

public class SubscriptionDetails extends OrganizationSubscriptionEvent {
  /**
   * Additional information about the subscription event.
   */
  private String label;
  
  /**
   * A boxed Long, so it may be null; nothing checks it.
   */
  private Long timestamp;
  
  public SubscriptionDetails(EventKind type, String requestURL, OrganizationSubscription organizationSubscription, Long timestamp, String label) {
    super(type, requestURL, organizationSubscription);
    this.label = label;
    this.timestamp = timestamp;
  }

  public String getLabel() {
    return label;
  }

  public Long getTimestamp() {
    return timestamp;
  }
}
