package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.events.EventKind;

import java.util.Map;

/**
 * The mapper forwards the whole map as the page views. It is stored by reference, and its keys are
 * strings.
 */
public class OrganizationPageViewsEvent extends UserBasedEvent {
  
  /**
   * The number of page views by organization.
   */
  private Map<String, Integer> pageViewsByOrganization;
  
  /**
   * The constructor.
   * 
   * @param kind           The type of event.
   * @param uri            The host URI.
   * @param user           The user to notify.
   * @param pageViewsByOrganization The number of page views by organization.
   */
  public OrganizationPageViewsEvent(EventKind kind, String uri, User user, Map<String, Integer> pageViewsByOrganization) {
    super(kind, uri, user);
    this.pageViewsByOrganization = pageViewsByOrganization;
  }

  /**
   * @return the number of page views by organization.
   */
  public Map<String, Integer> getPageViews() {
    return pageViewsByOrganization;
  }
}
