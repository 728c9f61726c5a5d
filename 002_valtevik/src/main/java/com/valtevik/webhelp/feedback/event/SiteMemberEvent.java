package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;

/**
 * The constructor takes email before name. Keep this order when calling it.
 */
public class SiteMemberEvent extends FeedbackEvent {

  /**
   * The name of the user. 
   */
  private String name;

  /**
   * The e-mail of the user.
   */
  private String email;

  /**
   * The organization name.
   */
  private String organizationName;

  /**
   * Constructor.
   * 
   * @param kind             The event type.
   * @param uri              The docs page URL.
   * @param email            The e-mail of the user.
   * @param name             The name of the user.
   * @param organizationName The organization name.
   */
  public SiteMemberEvent(EventKind kind, String uri, String email, String name, String organizationName) {
    super(kind, uri);
    this.email = email;
    this.name = name;
    this.organizationName = organizationName;
  }
  
  public String getEmail() {
    return email;
  }
  
  public String getName() {
    return name;
  }
  
  public String getOrganizationName() {
    return organizationName;
  }

}
