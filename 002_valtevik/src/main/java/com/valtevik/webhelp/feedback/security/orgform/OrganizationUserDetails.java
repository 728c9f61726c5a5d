package com.valtevik.webhelp.feedback.security.orgform;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * The details of a user who signs in to one organization: a user is known by the organization
 * and the e-mail address.
 */
public interface OrganizationUserDetails extends UserDetails, OrganizationPrincipal {

  @Override
  default String getUsername() {
    return getEmail();
  }
}
