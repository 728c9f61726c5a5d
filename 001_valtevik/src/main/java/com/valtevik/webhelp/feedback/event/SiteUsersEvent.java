/*
 * Site event that adds a set of recipients.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.storage.Recipient;

import java.util.HashSet;
import java.util.Set;

public class SiteUsersEvent extends SiteEvent {

  /**
   * The constructor replaces this empty set with its argument. getUsers therefore returns the very
   * set that was passed, null included.
   */
  private Set<Recipient> users = new HashSet<>();

  
  public SiteUsersEvent(EventType2 eventType, String url, Site site, Set<Recipient> users) {
    super(eventType, url, site);
    this.users = users;
  }

  public Set<Recipient> getUsers() {
    return users;
  }

}
