package com.valtevik.webhelp.feedback.security.oauth;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.oauth2.client.resource.OAuth2AccessDeniedException;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.resource.UserApprovalRequiredException;
import org.springframework.security.oauth2.client.resource.UserRedirectRequiredException;
import org.springframework.security.oauth2.client.token.AccessTokenRequest;
import org.springframework.security.oauth2.client.token.grant.code.AuthorizationCodeAccessTokenProvider;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;

/**
 * Extension of {@link AuthorizationCodeAccessTokenProvider}
 * which contains the organizationId end the signup element in the access token request.
 *
 */
public class OrganizationAwareAccessTokenProvider extends AuthorizationCodeAccessTokenProvider {
  
  /**
   * Logger
   */
  private static final Logger LOG = LoggerFactory.getLogger(OrganizationAwareAccessTokenProvider.class);
  
  /**
   * The token service.
   */
  private TokenService tokenService;
  
  /**
   * Constructor.
   */
  public OrganizationAwareAccessTokenProvider(TokenService tokenService) {
    this.tokenService = tokenService;
  }
  
  
  /**
   * When a redirect is required, encodes the organization and sign up flag in the state key of the redirect.
   */ 
  @Override
  public OAuth2AccessToken obtainAccessToken(OAuth2ProtectedResourceDetails details, AccessTokenRequest request)
      throws UserRedirectRequiredException, UserApprovalRequiredException, AccessDeniedException,
      OAuth2AccessDeniedException {
    // Only a pending redirect to the provider is intercepted. A token that is already available is
    // returned unchanged.
    try {
      return super.obtainAccessToken(details, request);
    } catch (UserRedirectRequiredException e) {
      try {
        // The organization and signup flag are packed into the OAuth state, so the callback can
        // recover them after the round trip. The redirect URI no longer carries them.
        OAuthStateClaims claims = buildStateClaims(request);
        TokenInfo tokenInfo = new TokenInfoBuilder()
            .withClaim(ClaimName.ORGANIZATION, claims.getOrganizationId())
            .withClaim(ClaimName.IS_SIGN_UP, claims.isSignUp())
            .build();
        String token = tokenService.encodeToken(tokenInfo);
        e.setStateKey(token);
      } catch (TokenEncodingException ex) {
        // If encoding fails, the login stops instead of redirecting without organization data.
        LOG.error("Cannot encode OAuth state token.", ex);
        throw new BadCredentialsException("Cannot encode OAuth state token.", ex);
      }
      
      // Rethrown so the client filter still performs the redirect.
      throw e;
    }
  }


  private OAuthStateClaims buildStateClaims(AccessTokenRequest request) {
    // Get the organization identifier based on the current request parameters.
    String organizationId = getOrganizationId(request).orElse(null);
    // Boolean.valueOf is true only for "true" in any letter case. A missing or other value means
    // no signup.
    boolean isSignUp = getRequestParam(request, OAuthParameters.SIGNUP)
        .map(Boolean::valueOf)
        .orElse(false);
    return new OAuthStateClaims(isSignUp, organizationId);
  }
  
  /**
   * Get the organization identifier based on the current request parameters.
   * 
   * @param request The current OAuth token request.
   * 
   * @return the organization identifier based on the current request parameters or an empty optional.
   */
  private Optional<String> getOrganizationId(AccessTokenRequest request) {
    // An explicit organizationId parameter takes precedence, and the organization token is then
    // never decoded. A blank id trims to "", which is kept as it is.
    return Optional.ofNullable(
          getRequestParam(request, OAuthParameters.ORGANIZATION_ID)
            .map(String::trim)
            .orElseGet(() -> {
              return getOrganizationFromToken(request);
            }));
  }
  
  
  /**
   * Extracts the organization identifier from the organization token.
   * 
   * @param request The current OAuth token request.
   *
   * @return the organization identifier encoded in the organization token.
   */
  private String getOrganizationFromToken(AccessTokenRequest request) {
    // With no organization token, the organization is null.
    String token = getRequestParam(request, OAuthParameters.ORGANIZATION_TOKEN)
      .map(String::trim)
      .orElse(null);
    
    String organization = null;
    if (token != null) {
      try {
        organization = (String) tokenService.decodeToken(token).getClaim(ClaimName.ORGANIZATION);
      } catch (TokenDecodingException ex) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Cannot decode organization Token.", ex);
        }
        // This escapes from the redirect handler and replaces the redirect exception, so an
        // undecodable token stops the login instead of redirecting.
        throw new BadCredentialsException("Cannot decode organization Token.", ex);
      }
    }
    return organization;
  }
  
  /**
   * Get a request param.
   * 
   * @param request Request.
   * @param name Name of the param.
   * 
   * @return The param or an empty optional. 
   */
  private Optional<String> getRequestParam(AccessTokenRequest request, String name) {
    // Only the first value of a repeated parameter is used.
    return Optional.ofNullable((String) request.getFirst(name));
  }

}
