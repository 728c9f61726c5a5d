/*
 * Subscription event that adds a label and a timestamp; the constructor takes the timestamp before
 * the label.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.webhelp.feedback.events.EventType2;

public class SubscriptionLabelEvent extends OrganizationSubscriptionEvent {

  private String label;
  
  /**
   * Boxed Long, so it may be null.
   */
  private Long timestamp;
  
  public SubscriptionLabelEvent(EventType2 eventType, String url, OrganizationSubscription subscription, Long timestamp, String label) {
    super(eventType, url, subscription);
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
