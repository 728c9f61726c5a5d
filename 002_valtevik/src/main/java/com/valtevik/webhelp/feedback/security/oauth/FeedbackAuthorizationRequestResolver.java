package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.DefaultOAuth2AuthorizationRequestResolver;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestResolver;
import org.springframework.security.oauth2.core.endpoint.OAuth2AuthorizationRequest;

/**
 * Resolver used to extract the organization Id from a request to
 * the OAuth provider.
 */
public class FeedbackAuthorizationRequestResolver implements OAuth2AuthorizationRequestResolver {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(FeedbackAuthorizationRequestResolver.class);
  
  /**
   * The default authorization request resolver.
   */
  private final OAuth2AuthorizationRequestResolver delegate;

  /**
   * Factory used to access the current HTTP servlet request.
   */
  private final ObjectFactory<HttpServletRequest> requestFactory;

  /**
   * Used to encode/decode Feedback organization and sign-up OAuth state data.
   */
  @Autowired
  private TokenManager stateCodec;

  /**
   * Constructor.
   * 
   * @param repository The client registration repository.
   * @param requestFactory Factory used to access the current HTTP servlet request.
   * @param stateCodec Used to encode/decode Feedback organization and sign-up OAuth state data.
   */
  public FeedbackAuthorizationRequestResolver(
      ClientRegistrationRepository repository,
      ObjectFactory<HttpServletRequest> requestFactory,
      TokenManager stateCodec) {
    this.stateCodec = stateCodec;
    // The base URI has to match the authorization endpoint path, or Spring's resolver will not
    // recognize /oauth2/authorization/{registrationId} requests.
    this.delegate = new DefaultOAuth2AuthorizationRequestResolver(repository, "/oauth2/authorization");
    this.requestFactory = requestFactory;
  }

  @Override
  public OAuth2AuthorizationRequest resolve(HttpServletRequest request) {
    // The delegate returns null for requests that do not start an authorization, and
    // addStateToRequest passes that null on.
    return addStateToRequest(delegate.resolve(request));
  }

  @Override
  public OAuth2AuthorizationRequest resolve(HttpServletRequest request, String clientRegistrationId) {
    return addStateToRequest(delegate.resolve(request, clientRegistrationId));
  }

  /**
   * Add the organization Id to the request state param. The state param is used by spring security to define a redirect after
   * authentication and we use it to also pass our organization Id.
   * 
   * @param request The request.
   * 
   * @return A new request similar to 'request' but with the organization Id maintained in the state param.
   */
  private OAuth2AuthorizationRequest addStateToRequest(OAuth2AuthorizationRequest request) {
    // Null means this is not an authorization start, so there is no state to add.
    if (request == null) {
      return null;
    }

    try {
      // Parameters are read from the current request supplied by the factory, not from the
      // resolved authorization request.
      OAuthStateClaimsInfo claimsInfo = extractStateClaims(requestFactory.getObject());
      TokenInfo tokenInfo = new TokenInfoBuilder()
          .withClaim(TokenClaim.ORGANIZATION, claimsInfo.getOrganizationId())
          .withClaim(TokenClaim.IS_SIGN_UP, claimsInfo.isSignUp())
          .build();
      // Replaces Spring's generated state with the encoded token. The callback in
      // FeedbackOAuth2UserService decodes it to recover the organization and sign-up flag, so
      // these values have to survive the provider round trip inside it.
      String state = stateCodec.encodeToken(tokenInfo);
      // The state is set on the request Spring stores, so the state returned at the callback still
      // matches the stored one.
      return OAuth2AuthorizationRequest.from(request).state(state).build();
    } catch (TokenGenerationException e) {
      // An encoding failure aborts the login as an authentication error instead of redirecting
      // without a state.
      throw new BadCredentialsException("Cannot encode organization ID in OAuth state token.", e);
    }
  }

  /**
   * This method is called just before redirecting to the OAuth provider's authorization URL.
   * 
   * @param request The current request.
   * 
   * @return OAuth authorization state context.
   */
  private OAuthStateClaimsInfo extractStateClaims(HttpServletRequest request) {
    String organizationId = getOrganizationId(request).orElse(null);
    // Boolean.valueOf gives true only for "true", ignoring case. For example, signup=yes gives
    // false, and a missing parameter also gives false.
    boolean signUp = getParameter(request, OAuthParameterNames.SIGN_UP)
        .map(Boolean::valueOf)
        .orElse(Boolean.FALSE);
    return new OAuthStateClaimsInfo(signUp, organizationId);
  }

  /**
   * Get the organization Id from the current request parameters.
   * 
   * @param request The current request.
   * 
   * @return The organization Id.
   */
  private Optional<String> getOrganizationId(HttpServletRequest request) {
    // A plain organizationId parameter takes precedence, and the token is decoded only when that
    // parameter is absent. An empty parameter stays an empty string after trimming.
    return Optional.ofNullable(
        getParameter(request, OAuthParameterNames.ORGANIZATION_ID)
          .map(String::trim)
          .orElseGet(() -> getOrganizationIdFromToken(request)));
  }

  /**
   * Extract the organization ID from the organization token passed as web parameter.
   * 
   * @param request The current request.
   * 
   * @return the organization ID or null.
   */
  private String getOrganizationIdFromToken(HttpServletRequest request) {
    String organizationId = null;
    
    String organizationToken = getParameter(request, OAuthParameterNames.ORGANIZATION_TOKEN)
      .map(String::trim)
      .orElse(null);
    // With no token the result is null, which the callback later rejects.
    if (organizationToken != null) {
      try {
        TokenInfo tokenInfo = stateCodec.decodeToken(organizationToken);
        organizationId = tokenInfo.getString(TokenClaim.ORGANIZATION);
      } catch (TokenDecodeException decodeException) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Cannot decode organization Token.", decodeException);
        }
        
        // A token that cannot be decoded fails the login rather than continuing with no
        // organization.
        throw new BadCredentialsException("Cannot decode organization Token.", decodeException);
      }        
    }
    
    return organizationId;
  }

  /**
   * Get a request parameter.
   * 
   * @param request The current request.
   * @param parameterName Parameter name.
   * 
   * @return The parameter value.
   */
  private Optional<String> getParameter(HttpServletRequest request, String parameterName) {
    return Optional.ofNullable(request.getParameter(parameterName));
  }
}
