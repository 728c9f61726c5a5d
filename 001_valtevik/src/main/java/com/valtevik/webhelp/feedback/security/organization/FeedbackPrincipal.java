package com.valtevik.webhelp.feedback.security.organization;

import java.security.Principal;

/**
 * Contains information about a user.
 */
public interface FeedbackPrincipal extends Principal {

  /**
   * @return The email associated with this principal.
   */
  String getEmail();

  /**
   * @return The organization ID associated with this principal.
   */
  String getOrganizationId();

  /**
   * Returns the name of this principal.
   *
   * @return the name of this principal.
   */
  @Override
  default String getName() {
    // The name is the email alone, so principals from different organizations can share a name.
    return getEmail();
  }
}
