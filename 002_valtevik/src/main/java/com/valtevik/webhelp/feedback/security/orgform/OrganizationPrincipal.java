package com.valtevik.webhelp.feedback.security.orgform;

import java.security.Principal;

/**
 * Principal of a user that belongs to an organization.
 */
public interface OrganizationPrincipal extends Principal {

  /**
   * @return The email of the user.
   */
  String getEmail();
  
  /**
   * @return The ID of the organization in which the user is.
   */
  String getOrganizationId();
  
  /**
   * The email is the principal name, so the organization Id is not part of getName.
   */
  @Override
  default String getName() {
    return getEmail();
  }
}
