package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;

import org.springframework.security.oauth2.client.oidc.userinfo.OidcUserRequest;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserService;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Component;

/**
 * Custom {@link OidcUser} Service that uses {@link FeedbackOAuth2UserService} to auto-register
 * new OpenID Connect users.
 */
@Component
public class FeedbackOidcUserService implements OAuth2UserService<OidcUserRequest, OidcUser> {

  /**
   * The OAuth2 user service.
   */
  private FeedbackOAuth2UserService oauth2UserService;

  @Override
  public OidcUser loadUser(OidcUserRequest request) {
    // Delegating makes OIDC and plain OAuth2 logins share one lookup and registration path and
    // throw the same authentication exceptions.
    FeedbackUserPrincipal principal = oauth2UserService.loadFeedbackUser(request);
    // The ID token is attached so the same principal can be returned as an OidcUser.
    principal.setIdToken(request.getIdToken());
    return principal;
  }

  /**
   * Constructor.
   * 
   * @param oauth2UserService The OAuth2 user service.
   */
  public FeedbackOidcUserService(FeedbackOAuth2UserService oauth2UserService) {
    this.oauth2UserService = oauth2UserService;
  }

}
