package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.HashSet;
import java.util.Set;

public class SiteUsersEvent extends SiteEvent {

  /**
   * <p><code>users</code> field.</p>
   */
  private Set<Recipient> users = new HashSet<>();

  /**
   * @param kind        The event type.
   * @param uri         The URI of the docs page.
   * @param site        The site.
   * @param users       The users.
   */
  public SiteUsersEvent(EventKind kind, String uri, Site site, Set<Recipient> users) {
    super(kind, uri, site);
    // The set is stored as given. A null argument means getUsers returns null, not an empty set.
    this.users = users;
  }

  /**
   * @return the users.
   */
  public Set<Recipient> getUsers() {
    return users;
  }

}
