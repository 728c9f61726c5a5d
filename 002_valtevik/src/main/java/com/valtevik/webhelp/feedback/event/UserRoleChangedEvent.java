package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

public class UserRoleChangedEvent extends UserEvent {
  
  /**
   * The site.
   */
  private Site site;

  /**
   * The new role of the user.
   */
  private String role;

  /**
   * @param kind           The event type.
   * @param uri            The docs page URI.
   * @param userInfo       The information about the user.
   * @param newRole        The new role.
   * @param site           The site.
   */
  public UserRoleChangedEvent(EventKind kind, String uri, UserInfoDTO userInfo,  
      String newRole, Site site) {
    // No message is passed, so getMessage always returns null for this event.
    super(kind, uri, userInfo, null);
    this.role = newRole;
    this.site = site;
  }
  
  /**
   * @return the site.
   */
  public Site getSite() {
    return site;
  }

  /**
   * @return the role.
   */
  public String getRole() {
    return role;
  }

}
