package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.feedback.database.entities.OAuthCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthPropertiesStore;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfo;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfoClaims;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.oauth2.client.userinfo.DefaultOAuth2UserService;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.stereotype.Component;

/**
 * Custom {@link OAuth2User} Service that auto-registers new OAuth users.
 */
@Component
public class FeedbackOAuth2UserService extends DefaultOAuth2UserService {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(FeedbackOAuth2UserService.class);

  /**
   * User manager.
   */
  private final UserServiceImpl userManager;
  
  /**
   * OAuth properties Store.
   */
  private final OAuthPropertiesStore propertiesStore;
  
  /**
   * Used to encode/decode OAuth state data.
   */
  private final TokenManager stateCodec;
  
  /**
   * The object factory.
   */
  private ObjectFactory<HttpServletRequest> requestFactory;

  /**
   * Constructor.
   * 
   * @param userManager        User manager.
   * @param propertiesStore    OAuth properties used to obtain user information claims.
   * @param stateCodec         Used to encode/decode OAuth state data.
   * @param requestFactory     The object factory.
   */
  public FeedbackOAuth2UserService(UserServiceImpl userManager, OAuthPropertiesStore propertiesStore, TokenManager stateCodec,
      ObjectFactory<HttpServletRequest> requestFactory) {
    this.userManager = userManager;
    this.propertiesStore = propertiesStore;
    this.stateCodec = stateCodec;
    this.requestFactory = requestFactory;
  }

  /**
   * Loads the Feedback User principal using the {@link OAuth2User} user info. 
   * If the user doesn't exist, it will be created. If the user exists 
   * but the OAuth userId is not set, it will be updated.
   * 
   * @param userRequest The user request.
   * 
   * @return The Feedback User.
   */
  public FeedbackUserPrincipal loadFeedbackUser(OAuth2UserRequest userRequest) {
    // Organization and sign-up flag come from the decoded state token, not from the callback
    // parameters.
    OAuthStateClaimsInfo stateClaims = extractStateClaims(requestFactory.getObject());
    String organizationId = stateClaims.getOrganizationId();
    boolean isSignUp = stateClaims.isSignUp();
    
    String registrationId = userRequest.getClientRegistration().getRegistrationId();
    // Registration ids have to match OAuthProvider constant names ignoring case, for example
    // "google" becomes GOOGLE; otherwise valueOf throws IllegalArgumentException outside the try
    // below.
    OAuthProvider provider = OAuthProvider.valueOf(registrationId.toUpperCase());

    OAuth2User oauthUser;
    try {
      // Any IllegalArgumentException while loading the provider user is reported to the user as a
      // missing email.
      oauthUser = super.loadUser(userRequest);
    } catch (IllegalArgumentException ex) {
      LOGGER.warn("Cannot load OAuth user from provider '{}' for organization '{}'", 
          provider,
          organizationId, ex);
      
      throw new MissingEmailException();
    }

    OAuthProperties oauthProperties = propertiesStore.getOAuthProperties(provider);
    // Without stored properties or claims, OAuthUserAttributes falls back to the default attribute
    // keys.
    OAuthUserInfoClaims configuredClaims = Optional.ofNullable(oauthProperties)
        .map(OAuthProperties::getUserInfo)
        .map(OAuthUserInfo::getClaims)
        .orElse(null);
    
    Map<String, Object> oauthAttributes = oauthUser.getAttributes();
    OAuthUserAttributes userAttributes = new OAuthUserAttributes(provider, oauthAttributes, configuredClaims);

    String email = Optional.ofNullable(userAttributes.getEmail())
        .map(rawEmail -> rawEmail.toLowerCase(Locale.ENGLISH))
        .orElse(null);
    // When there is no id attribute this falls back to the raw email, which is not lowercased.
    String oauthUserId = userAttributes.getId();
    String userName = userAttributes.getName();
    String avatarUrl = userAttributes.getAvatarUrl();
    
    if (email != null) {
      User user;
      if (userManager.userExists(email, organizationId)) {
        // User already exists in the current organization. Get the user from DB and check its OAuthCredentials.
        user = userManager.getUserByEmail(email, organizationId);

        Set<OAuthCredentials> oauthCredentials = user.getOauthCredentials();
        // Credentials match on the provider user id only. A user with no credentials set counts as
        // not linked.
        boolean hasOAuth = oauthCredentials != null && oauthCredentials.stream()
            .anyMatch(credentials -> oauthUserId.equals(credentials.getOauthUserId()));
        
        // On the first OAuth login of an existing account, an avatar it already has is kept. Later
        // logins overwrite it with the provider's current avatar.
        if (!hasOAuth) {
          // User exists, add missing provider credentials if necessary
          // for users that have been previously added manually
          userManager.updateAvatarIfMissing(user, avatarUrl);
          userManager.addOAuthCredentials(user, oauthUserId, provider);
        } else {
          userManager.updateAvatar(user, avatarUrl);
        }
      } else {
        // Accounts are created only when the state token marks a sign-up, so a plain login with an
        // unknown email fails.
        if (isSignUp) {
          // Register a new user in the organization
          user = userManager.createOrganizationUser(
              organizationId,
              email, 
              userName,
              oauthUserId,
              provider,
              avatarUrl);
        } else {
          throw new UnknownAccountException();
        }
      }
      FeedbackUserPrincipal userPrincipal = new FeedbackUserPrincipal(user, true);
      // The OAuth user is kept on the principal so the provider attributes stay reachable after
      // login.
      userPrincipal.setOAuthUser(oauthUser);
      return userPrincipal;
    } else {
      LOGGER.warn("Cannot obtain email address for the current user.");
      throw new MissingEmailException();
    }
  }
  
 
  @Override
  public OAuth2User loadUser(OAuth2UserRequest userRequest) {
    // Routes Spring's standard OAuth2 flow through the same lookup and auto-registration.
    return loadFeedbackUser(userRequest);
  }
  
  /**
   * Extract the sign-up flag and organization context from the OAuth state token.
   *
   * @param request The callback request.
   * 
   * @return The OAuth organization context.
   */
  private OAuthStateClaimsInfo extractStateClaims(HttpServletRequest request) {
    String state = getParameter(request, OAuthParameterNames.STATE).orElse(null);
    boolean signUp = getParameter(request, OAuthParameterNames.SIGN_UP)
        .map(Boolean::valueOf)
        .orElse(Boolean.FALSE);

    // Without a state there is no organization to log into, so the login is rejected before any
    // decoding.
    if (state == null) {
      throw new BadCredentialsException("Missing OAuth state token parameter.");
    }

    try {
      TokenInfo tokenInfo = stateCodec.decodeToken(state);
      // A token with no organization claim is rejected, so every principal returned belongs to an
      // organization.
      String organizationId = Optional.ofNullable(tokenInfo.getString(TokenClaim.ORGANIZATION))
          .map(organization -> organization)
          .orElseThrow(() -> new BadCredentialsException("Invalid or missing organization ID."));
      boolean isSignUp = tokenInfo.getBoolean(TokenClaim.IS_SIGN_UP);
      return new OAuthStateClaimsInfo(isSignUp, organizationId);
    } catch (TokenDecodeException tokenException){
      throw new BadCredentialsException("Cannot decode OAuth state Token.", tokenException);
    }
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
