package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

import com.valtevik.webhelp.feedback.security.OAuthConfigurationException;

/**
 * Token services used to authenticate based on an user organizationId and an OAuth token.
 */
public interface OAuthTokenServices extends ResourceServerTokenServices {
  /**
   * Unsupported: an organization ID is required to authenticate the user.
   * 
   * @param accessToken The token retrieved from the identity provider.
   * @return Never returns.
   * 
   * @throws AuthenticationException Always, as an {@link OAuthConfigurationException}.
   */
  default OAuth2Authentication loadAuthentication(String accessToken) 
      throws AuthenticationException, InvalidTokenException {
    // Always throws, so callers must use authenticateUser. Without an organization the user cannot
    // be resolved, because users are stored per organization.
    throw new OAuthConfigurationException("Unsupported operation: an organization ID is required to authenticate the user");
  }
  
  /**
   * Load the authentication from an access token and an organizationId.
   * 
   * @param organizationId The user organization id
   * @param isSignup Whether the authentication is for sign up.
   * @param accessToken The token retrieved from the identity provider.
   * @return The associated authentication information.
   * 
   * @throws AuthenticationException Authentication failed.
   */
  OAuth2Authentication authenticateUser(String organizationId, boolean isSignup, String accessToken)
      throws AuthenticationException, InvalidTokenException;
}
