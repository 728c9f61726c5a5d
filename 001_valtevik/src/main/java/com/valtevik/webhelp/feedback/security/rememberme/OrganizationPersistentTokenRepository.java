package com.valtevik.webhelp.feedback.security.rememberme;

import org.springframework.security.web.authentication.rememberme.PersistentTokenRepository;
import org.springframework.security.web.authentication.rememberme.RememberMeAuthenticationException;

/**
 * Remember-me tokens are keyed by organization ID plus email rather than by username.
 */
public interface OrganizationPersistentTokenRepository extends PersistentTokenRepository {

  /**
   * Deletes all remember me tokens for the specified user.
   * 
   * @param organizationId The organization ID.
   * @param email The user email.
   */
  void deleteUserTokens(String organizationId, String email);
  
  @Override
  default void removeUserTokens(String username) {
    throw new RememberMeAuthenticationException("Tokens are identified by organization ID and email");
  }

}
