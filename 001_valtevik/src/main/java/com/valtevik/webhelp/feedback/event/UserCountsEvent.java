/*
 * User event that adds a map from string keys to integer counts. The map is kept without copying,
 * so the caller's later changes show through getCounts.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.EventType2;

import java.util.Map;

public class UserCountsEvent extends UserBaseEvent {

  private Map<String, Integer> counts;
  
  public UserCountsEvent(EventType2 eventType, String url, User user, Map<String, Integer> counts) {
    super(eventType, url, user);
    this.counts = counts;
  }

  public Map<String, Integer> getCounts() {
    return counts;
  }

}
