package com.valtevik.webhelp.feedback.security.oauth;

import org.springframework.security.oauth2.client.token.AccessTokenRequest;
import org.springframework.security.oauth2.client.token.grant.code.AuthorizationCodeResourceDetails;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 
 * Resource details which obtains the redirect uri from request.
 * This resources details object removes the organizationId, organizationToken and signup query parameters from the current URI.
 *
 */
public class OAuthRedirectResourceDetails extends AuthorizationCodeResourceDetails {

  /* 
   * (non-Javadoc)
   * @see org.springframework.security.oauth2.client.resource.BaseOAuth2ProtectedResourceDetails#getRedirectUri(org.springframework.security.oauth2.client.token.AccessTokenRequest)
   */
  @Override
  public String getRedirectUri(AccessTokenRequest request) {
    // Stores a redirect_uri without the organizationId, organizationToken and signup parameters,
    // because these travel in the state token instead. A null value list removes the parameter, so
    // "?organizationId=7&code=x" becomes "?code=x". build(false) keeps existing encoding as it is.
    request.set("redirect_uri", 
        UriComponentsBuilder.fromUriString(request.getCurrentUri()) 
          .replaceQueryParam(OAuthParameters.ORGANIZATION_ID, (Object[]) null) 
          .replaceQueryParam(OAuthParameters.ORGANIZATION_TOKEN, (Object[]) null) 
          .replaceQueryParam(OAuthParameters.SIGNUP, (Object[]) null) 
          .build(false) 
          .toUriString()); 
    // The superclass reads the redirect_uri set above before falling back to the current URI.
    return super.getRedirectUri(request);
  }
}
