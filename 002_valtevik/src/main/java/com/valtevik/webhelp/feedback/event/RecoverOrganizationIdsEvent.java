package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;

import java.util.List;

/**
 * Carries a user's email and the organization IDs to be recovered for it.
 */
public class RecoverOrganizationIdsEvent extends FeedbackEvent {

  /**
   * The list of organization IDs.
   */
  private List<String> organizationIds;

  /**
   * The user email.
   */
  private String userEmail;

  /**
   * The constructor.
   * 
   * @param kind            The type of event.
   * @param uri             The host URI.
   * @param userEmail       The e-mail of the user.
   * @param organizationIds The list of organization IDs.
   */
  public RecoverOrganizationIdsEvent(EventKind kind, String uri, String userEmail, List<String> organizationIds) {
    super(kind, uri);
    this.userEmail = userEmail;
    // The list is kept by reference, so later changes by the caller show through
    // getOrganizationIds.
    this.organizationIds = organizationIds;
  }

  /**
   * @return the organizationIds.
   */
  public List<String> getOrganizationIds() {
    return organizationIds;
  }

  /**
   * @return the userEmail.
   */
  public String getUserEmail() {
    return userEmail;
  }

}
