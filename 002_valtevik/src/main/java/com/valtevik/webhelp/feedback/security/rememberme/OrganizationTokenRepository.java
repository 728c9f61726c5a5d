package com.valtevik.webhelp.feedback.security.rememberme;

import org.springframework.security.web.authentication.rememberme.PersistentTokenRepository;
import org.springframework.security.web.authentication.rememberme.RememberMeAuthenticationException;

/**
 * Extends {@link PersistentTokenRepository} with methods to delete the stored tokens for a specific organization and email.
 */
public interface OrganizationTokenRepository extends PersistentTokenRepository {
   /**
    * Removes the tokens stored for an organization and email.
    * 
    * @param organizationId The organization ID.
    * @param email The user email address.
    */
   void removeTokens(String organizationId, String email);

   /**
    * Not allowed.
    */
  default void removeUserTokens(String username) {
    throw new RememberMeAuthenticationException("Tokens are identified by organization ID and email");
  }
}
