/*
 * Turns the user info returned by an identity provider into an application principal, scoped to
 * one organization. The email, OAuth ID, name and avatar are read through OAuthUserInfo2 with the
 * configured claims. The email decides the path: an existing user either gets this provider's
 * credentials linked or only has the avatar refreshed, a new user is created only on sign-up, and
 * any other case fails.
 */
package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfoClaims;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.user.UserService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OAuth principal extractor.
 * 
 *
 */
public class OAuthPrincipalExtractorImpl implements OAuthPrincipalExtractor {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(OAuthPrincipalExtractorImpl.class);
  
  /**
   * The user service.
   */
  private UserService userService;
  
  /**
   * The identity provider.
   */
  private OAuthProvider provider;
  
  /**
   * The claims used to retrieve user data.
   */
  private OAuthUserInfoClaims userInfoClaims;
  
  /**
   * Constructor.
   */
  public OAuthPrincipalExtractorImpl(OAuthProvider provider, OAuthUserInfoClaims userInfoClaims, UserService userService) {
    this.provider = provider;
    this.userInfoClaims = userInfoClaims;
    this.userService = userService;
  }
  
  @Override
  public Object authenticatePrincipal(String organizationId, boolean isSignUp, Map<String, Object> map) {
    OAuthUserInfo2 oAuthUserInfo = new OAuthUserInfo2(provider, map, userInfoClaims);
    String email = oAuthUserInfo.getEmail();
    String oauthId = oAuthUserInfo.getId();
    String name = oAuthUserInfo.getName();
    String avatarUrl = oAuthUserInfo.getAvatarUrl();

    if (email != null) {
      User user;
      
      if (userService.userExists(email, organizationId)) {
        user = userService.getUser(email, organizationId);
      
        // A user with no credential list counts as not connected; otherwise any stored credential
        // whose OAuth user ID equals the provider's ID matches.
        boolean alreadyConnected = user.getOauthCredentials() != null 
            && user.getOauthCredentials().stream().anyMatch(c -> oauthId.equals(c.getOauthUserId()));
      
        // If the current oauth credentials are not associated with this user.
        if (!alreadyConnected) {
          // Set the avatar URL from this oauth provider.
          userService.setAvatarUrl(user, avatarUrl);
          
          // The avatar is set before the link, so a newly linked account takes this provider's
          // picture.
          userService.linkOAuthCredentials(user, oauthId, provider);
        } else {
          // Set the avatar URL from this oauth provider.
          userService.updateAvatarUrl(user, avatarUrl);
        }
      } else if (isSignUp) {
        // Accounts are created only on the sign-up flow, with the provider data as the initial
        // profile.
        user = userService.createUser(organizationId, email, name, oauthId, provider, avatarUrl);
      } else {
        // A plain login with no account for this email in the organization is rejected rather than
        // creating one.
        throw new NoMatchingAccountException();
      }
      
      return new FeedbackUserPrincipal(user, true);
    } else {
      // The email is required because every user lookup and creation above is keyed by it.
      LOG.warn("Cannot obtain email address for the current user.");
      throw new EmailNotRetrievedException();
    }
  }
}
