package com.valtevik.webhelp.feedback.security.oauth;

import java.util.Map;

import org.springframework.boot.autoconfigure.security.oauth2.resource.PrincipalExtractor;

import com.valtevik.webhelp.feedback.security.OAuthConfigurationException;

/**
 * Interface for classes who extract the principal from the 
 * user info retrieved from the identity provider. 
 */
public interface OAuthPrincipalExtractor extends PrincipalExtractor {

  /**
   * Unsupported: an organization ID is required to authenticate the user.
   * 
   * @param map The user info.
   */
  @Override
  default Object extractPrincipal(Map<String, Object> map) {
    // Always throws. Callers must pass an organization through authenticatePrincipal.
    throw new OAuthConfigurationException("Unsupported operation: an organization ID is required to authenticate the user");
  }
  
  /**
   * Extracts the principal using additional information from the current request.
   * 
   * @param organizationId The user organization id.
   * @param isSignup Whether to use the data for sign up (envolves additional validation).
   * @param map The user info.
   */
  Object authenticatePrincipal(String organizationId, boolean isSignup, Map<String, Object> map);
}
