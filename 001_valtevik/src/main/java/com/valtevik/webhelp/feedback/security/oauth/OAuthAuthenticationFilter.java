package com.valtevik.webhelp.feedback.security.oauth;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenService;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.jwt.Jwt;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.oauth2.client.filter.OAuth2AuthenticationFailureEvent;
import org.springframework.security.oauth2.client.filter.OAuth2ClientAuthenticationProcessingFilter;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetailsSource;

/**
 * Extension of {@link OAuth2ClientAuthenticationProcessingFilter} that handles the retrieval of
 * the user's information after successful authentication.
 * 
 * It can read the user's information from the claims of the ID token or retrieve the user details
 * from the OAuth Identity Provider.
 */
public class OAuthAuthenticationFilter extends OAuth2ClientAuthenticationProcessingFilter {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(OAuthAuthenticationFilter.class);

  /**
   * The OAuth2 Authentication details source.
   */
  private AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource 
      = new OAuth2AuthenticationDetailsSource();

  /**
   * Event publisher (used to signal successful authentication).
   */
  private ApplicationEventPublisher eventPublisher;

  /**
   * Obtains the user details using OAuth and extracts the principal
   * properties from them.
   */
  private OAuthTokenServices userService;

  /**
   * Decodes signed tokens.
   */
  private TokenService tokenDecoder;
  
  /**
   * Name of the property storing the ID Token.
   */
  private static final String ID_TOKEN = "id_token";
  
  /**
   * True if the ID Token should be used for the information regarding the authenticated user, instead
   * of obtaining it by performing a user info request.
   */
  private boolean useIdToken;

  /**
   * Extracts the application principals from service documents obtained from the OAuth Identity Provider.
   */
  private OAuthPrincipalExtractor principalExtractor;

  /**
   * useIdToken chooses between reading the user from the ID token claims and making a user info
   * request to the Identity Provider.
   */
  public OAuthAuthenticationFilter(String filterUrl, OAuthProperties oAuthProperties,
      OAuthTokenServices tokenServices, TokenService tokenDecoder,
      OAuthPrincipalExtractor principalExtractor,
      boolean useIdToken) {
    super(filterUrl);

    this.userService = tokenServices;
    this.tokenDecoder = tokenDecoder;
    this.principalExtractor = principalExtractor;
    this.useIdToken = useIdToken;
  }

  @Override
  public Authentication attemptAuthentication(HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException {

    OAuth2AccessToken accessToken;
    try {
      // Failure to obtain the token publishes a failure event before the exception is rethrown,
      // matching the InvalidTokenException handling below.
      accessToken = restTemplate.getAccessToken();
    } catch (OAuth2Exception e) {
      BadCredentialsException bce = new BadCredentialsException("Could not obtain access token", e);
      publishEvent(new OAuth2AuthenticationFailureEvent(bce));
      throw bce;
    }
    // Only InvalidTokenException is translated here. The BadCredentialsException from parseRequest
    // and the ID token exceptions propagate unchanged, without a failure event.
    try {
      // Obtain authentication information from the request parameters.
      OAuthStateClaims stateClaims = parseRequest(request);
      String organizationId = stateClaims.getOrganizationId();
      boolean isSignUp = stateClaims.isSignUp();
      
      // If usage of the ID Token during authentication is enabled, we decode the token
      // and obtain the claims needed to create the authenticated user instead of making a
      // request.
      if (this.useIdToken) {
        return authenticateWithIdToken(accessToken, organizationId, isSignUp);
        
      // Try to authenticate using an HTTP request to the OAuth IDP.
      } else  {
        return authenticateWithUserInfo(request, accessToken, organizationId, isSignUp);        
      }
    } catch (InvalidTokenException e) {
      BadCredentialsException bce =
          new BadCredentialsException("Could not obtain user details from token", e);
      publishEvent(new OAuth2AuthenticationFailureEvent(bce));
      throw bce;
    }
  }

  /**
   * Authenticate using the user info data from the OAuth IDP.
   * @param request An HTTP request.
   * @param accessToken The access token.
   * @param organizationId ID of the associated organization.
   * @return An {@link Authentication} token.
   */
  private Authentication authenticateWithUserInfo(HttpServletRequest request,
      OAuth2AccessToken accessToken, String organizationId, boolean isSignUp) {
    // The organization and sign-up flag let the user service decide between matching an existing
    // account and registering a new one.
    OAuth2Authentication result = this.userService.authenticateUser(
        organizationId, isSignUp, accessToken.getValue());
    if (this.authenticationDetailsSource!=null) {
      // The details source reads the token value and type from these request attributes, so they
      // must be set before buildDetails.
      request.setAttribute(OAuth2AuthenticationDetails.ACCESS_TOKEN_VALUE, accessToken.getValue());
      request.setAttribute(OAuth2AuthenticationDetails.ACCESS_TOKEN_TYPE, accessToken.getTokenType());
      result.setDetails(this.authenticationDetailsSource.buildDetails(request));
    }
    // Only the user info path publishes a success event. The ID token path returns without one.
    publishEvent(new AuthenticationSuccessEvent(result));
    return result;
  }

  /**
   * Authenticate using the claims in the ID Token.
   * @param accessToken The OAuth access token containing the ID token.
   * @param organizationId Associated organization ID.
   * @return An authentication token.
   */
  private Authentication authenticateWithIdToken(OAuth2AccessToken accessToken, String organizationId, boolean isSignUp) {
    // Obtain the encoded ID Token from the access token data.
    String idTokenJwt = Optional.ofNullable(accessToken.getAdditionalInformation().get(ID_TOKEN))
        .map(String::valueOf)
        .orElseThrow(() -> new IdTokenMissingException());
    
    // The payload is parsed as a JSON map of claims. The extractor's result must be a
    // FeedbackUserPrincipal, or the cast fails. Credentials are null because no password is
    // involved.
    try {
      // Decode the ID Token.
      Jwt idTokenDecoded = JwtHelper.decode(idTokenJwt);
      // Obtain the claims from the ID Token.
      Map<String, Object> idTokenPayload = new ObjectMapper().readValue(idTokenDecoded.getClaims(), Map.class);
      // Use the principal extractor to obtain the authenticated user
      // using the ID Token claims.
      FeedbackUserPrincipal principal = 
          (FeedbackUserPrincipal)this.principalExtractor.authenticatePrincipal(organizationId, isSignUp, idTokenPayload);
      // Return the authentication object.
      return new UsernamePasswordAuthenticationToken(principal, null, principal.getAuthorities());
    } catch (InvalidTokenException | JsonProcessingException e ) {
      throw new InvalidIdTokenException(e);
    }
  }

  /**
   * Read the HTTP request and return an object containing
   * state-related data.
   * @param request An HTTP request.
   * @return A state claims object.
   */
  private OAuthStateClaims parseRequest(HttpServletRequest request) {
    // Extract data from the request state.
    String state = getParameterOptional(request, "state").orElse(null);
    // The organization ID may come from the plain "organizationId" parameter or from a signed
    // "organizationToken".
    String organizationId = getOrganizationId(request).orElse(null);
    // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" means login.
    boolean isSignUp = getParameterOptional(request, "signup").map(Boolean::valueOf).orElse(false);

    // At least one source of the organization ID is required.
    if (state == null && organizationId == null) {
      throw new BadCredentialsException("Missing both organization ID and state parameters.");
    }

    // A state token overrides both the organization ID and the sign-up flag taken from the plain
    // parameters.
    if (state != null) {
      try {
        // Decode the state.
        // The state is a token containing information regarding the
        // organization and the type of the authentication (sign up or login).
        TokenInfo decodedState = tokenDecoder.decodeToken(state);
        organizationId = Optional.ofNullable(decodedState.getClaim(ClaimName.ORGANIZATION))
            .map(org -> (String) org)
            .orElseThrow(() -> new BadCredentialsException("Invalid or missing organization ID."));
        // Unboxing the claim throws NullPointerException, not BadCredentialsException, if the
        // claim is absent.
        isSignUp = (boolean) decodedState.getClaim(ClaimName.IS_SIGN_UP);
      } catch (TokenDecodingException e) {
        throw new BadCredentialsException("Invalid or missing organization ID.", e);
      }
    }

    return new OAuthStateClaims(isSignUp, organizationId);
  }

  /**
   * <p>
   * Get the organization ID from the request.
   * </p>
   * 
   * @param request The servlet request.
   * @return The organization ID, if included in the request. Otherwise,
   * an {@link Optional#empty()}.
   */
  private Optional<String> getOrganizationId(HttpServletRequest request) {    
    // The plain parameter wins over the token and is trimmed, so " acme " becomes "acme". A blank
    // parameter yields "" rather than an empty Optional.
    return
        Optional.ofNullable(
            getParameterOptional(request, "organizationId")
            .map(String::trim)
            .orElseGet(() -> getOrganizationFromToken(request))
        );
  }

  /**
   * Obtain the organization ID from a signed token included in the request.
   * 
   * @param request The servlet request.
   * @return The organization ID when the request contains the token or {@code null}.
   */
  private String getOrganizationFromToken(HttpServletRequest request) {
    String state = getParameterOptional(request, "organizationToken")
        .map(String::trim)
        .orElse(null);
    // An undecodable token fails the whole request instead of falling back to the state parameter.
    if (state != null) {
      try {
        TokenInfo decodedState = tokenDecoder.decodeToken(state);
        // A token without an organization claim gives null, which getOrganizationId turns into an
        // empty Optional.
        return (String) decodedState.getClaim(ClaimName.ORGANIZATION);
      } catch (TokenDecodingException e) {
        if (log.isDebugEnabled()) {
          log.debug("Cannot decode organization Token.", e);
        }
        throw new BadCredentialsException("Cannot decode organization Token.", e);
      }
    }
    return null;
  }
  
  /**
   * Get the value of an HTTP parameter.
   * 
   * @param request Servlet request.
   * @param paramName Parameter name.
   * @return The value of the parameter.
   */
  private Optional<String> getParameterOptional(HttpServletRequest request, String paramName) {
    return Optional.ofNullable(request.getParameter(paramName));
  }
  
  @Override
  public void setApplicationEventPublisher(ApplicationEventPublisher eventPublisher) {
    this.eventPublisher = eventPublisher;
    super.setApplicationEventPublisher(eventPublisher);
  }

  private void publishEvent(ApplicationEvent event) {
    if (this.eventPublisher != null) {
      this.eventPublisher.publishEvent(event);
    }
  }
}
