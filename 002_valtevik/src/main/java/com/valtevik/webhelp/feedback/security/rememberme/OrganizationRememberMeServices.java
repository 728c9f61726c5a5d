package com.valtevik.webhelp.feedback.security.rememberme;

import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.security.oauth.OAuthLoginPaths;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetails;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetailsService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.log.LogMessage;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.rememberme.AbstractRememberMeServices;
import org.springframework.security.web.authentication.rememberme.CookieTheftException;
import org.springframework.security.web.authentication.rememberme.InvalidCookieException;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.security.web.authentication.rememberme.RememberMeAuthenticationException;

/**
 * This class reimplements most of {@link PersistentTokenBasedRememberMeServices}, with several changes:
 * 
 * <ol>
 * <li>supports {@link OrganizationPersistentRememberMeToken}.</li>
 * </ol>
 * 
 */
public class OrganizationRememberMeServices extends AbstractRememberMeServices {
  private static final int MAX_COOKIE_PARTS = 2;
  private static final int REUSE_WINDOW_MILLIS = 5 * 1000;
  
  private OrganizationTokenRepository tokenRepository;

  /**
   * Logins are associated with a series.
   */
  public static final int SERIES_LENGTH = 16;
  /**
   * Tokens are refreshed.
   */
  public static final int TOKEN_LENGTH = 16;

  /**
   * Source of users.
   */
  private OrganizationUserDetailsService userDetailsService;

  private SecureRandom random;

  /**
   * The token each series held before its last refresh, dated with the refresh, for the reuse window.
   */
  private final Map<String, PersistentRememberMeToken> replacedTokens = new HashMap<>();

  /**
   * Constructor.
   * 
   * @param key The remember-me key.
   * @param userDetailsService The source of user information.
   * @param tokenRepository The source of persistent token information.
   */
  public OrganizationRememberMeServices(String key, 
      OrganizationUserDetailsService userDetailsService,
      OrganizationTokenRepository tokenRepository) {
    super(key, userDetailsService);
    this.userDetailsService = userDetailsService;
    this.tokenRepository = tokenRepository;
    this.random = new SecureRandom();
  }

  @Override
  protected boolean rememberMeRequested(HttpServletRequest request, String parameter) {
    if(OAuthLoginPaths.isOAuthLoginPath(request.getRequestURI())) {
      return true;
    } else {
      return super.rememberMeRequested(request, parameter);
    }
  }
  
  protected UserDetails processAutoLoginCookie(String[] cookieTokens, HttpServletRequest request,
      HttpServletResponse response) {
    if (cookieTokens.length != MAX_COOKIE_PARTS) {
      throw new InvalidCookieException("Cookie token did not contain " + MAX_COOKIE_PARTS
          + " tokens, but contained '" + Arrays.asList(cookieTokens) + "'");
    }

    final String presentedSeries = cookieTokens[0];
    final String presentedToken = cookieTokens[1];

    synchronized (this) {
      PersistentRememberMeToken token = tokenRepository.getTokenForSeries(presentedSeries);

      if (token == null) {
        throw new RememberMeAuthenticationException("No persistent token found for series id: " + presentedSeries);
      }

      if(! (token instanceof OrganizationPersistentRememberMeToken)) {
        throw new RememberMeAuthenticationException("Invalid token type found for series id: " + 
            presentedSeries + " Should be OrganizationPersistentRememberMeToken" 
            + ", but was: " + token.getClass().getName());
      }
      
      OrganizationPersistentRememberMeToken storedToken = (OrganizationPersistentRememberMeToken) token;
      
      /*
       * Within the REUSE interval after a refresh, the current token and the one it replaced are both
       * accepted and answered with the current one. This keeps issues with a client that may be
       * issuing multiple requests when the access token cookie expires but the refresh token cookie
       * does not. Any other token is checked as below.
       */
      PersistentRememberMeToken replacedToken = replacedTokens.get(presentedSeries);
      if ((System.currentTimeMillis() - storedToken.getDate().getTime()) <= REUSE_WINDOW_MILLIS
          && (presentedToken.equals(storedToken.getTokenValue())
              || replacedToken != null && presentedToken.equals(replacedToken.getTokenValue()))) {
        setCookie(new String[] {
            storedToken.getSeries(),
            storedToken.getTokenValue()
        }, getTokenValiditySeconds(), request, response);
      } else {
        // check the validity of the presented token with the corresponding one in persistent
        // storage.
        if (!presentedToken.equals(storedToken.getTokenValue())) {
          tokenRepository.removeTokens(storedToken.getOrganizationId(), storedToken.getEmail());
          throw new CookieTheftException(
              messages.getMessage("PersistentTokenBasedRememberMeServices.cookieStolen",
                  "Invalid remember-me token (Series/token) mismatch. Implies previous cookie theft attack."));
        }

        // token is valid, so it's used & replaced with a new one.
        
        if (storedToken.getDate()
            .getTime() + getTokenValiditySeconds() * 1000L < System.currentTimeMillis()) {
          throw new RememberMeAuthenticationException("Remember-me login has expired");
        }

        // Token also matches, so login is valid. Update the token value, keeping the *same*
        // series number.
        if (logger.isDebugEnabled()) {
          logger.debug("Refreshing persistent login token for user {organizationId = '" 
              + storedToken.getOrganizationId() 
              + "', email = '" + storedToken.getEmail() + "'}, series '" + storedToken.getSeries() + "'");
        }

        // new token
        OrganizationPersistentRememberMeToken newToken = new OrganizationPersistentRememberMeToken(
            storedToken.getOrganizationId(), storedToken.getEmail(),
            storedToken.getSeries(), generateToken(), new Date());
        try {
          tokenRepository.updateToken(newToken.getSeries(), newToken.getTokenValue(),
              newToken.getDate());
          replacedTokens.values().removeIf(
              replaced -> newToken.getDate().getTime() - replaced.getDate().getTime() > REUSE_WINDOW_MILLIS);
          replacedTokens.put(newToken.getSeries(), new PersistentRememberMeToken(storedToken.getEmail(),
              storedToken.getSeries(), storedToken.getTokenValue(), newToken.getDate()));
          
          // set cookie
          setCookie(new String[] {newToken.getSeries(), newToken.getTokenValue()},
              getTokenValiditySeconds(), request, response);
        } catch (Exception e) {
          logger.error("Failed to update token: ", e);
          throw new RememberMeAuthenticationException("Autologin failed due to data access problem", e);
        }
      }
      return userDetailsService.loadUserByOrganizationAndEmail(
          storedToken.getOrganizationId(), storedToken.getEmail());
    }
  }

  @Override
  protected void onLoginSuccess(HttpServletRequest request, HttpServletResponse response,
      Authentication successfulAuthentication) {
    FeedbackUserPrincipal principal = (FeedbackUserPrincipal) successfulAuthentication.getPrincipal();
    String organizationId = principal.getOrganizationId();
    String email = principal.getEmail();

    logger.debug(LogMessage.format("Creating new persistent login for user %s %s", organizationId, email));

    OrganizationPersistentRememberMeToken token = new OrganizationPersistentRememberMeToken(organizationId,
        email, generateSeries(), generateToken(), new Date());
    try {
      tokenRepository.createNewToken(token);
      setCookieFromToken(token, request, response);
    } catch (Exception e) {
      logger.error("Failed to save persistent token ", e);
    }
  }

  @Override
  public void logout(HttpServletRequest request, HttpServletResponse response,
      Authentication authentication) {
    super.logout(request, response, authentication);
    
    if (authentication != null) {
      FeedbackUserPrincipal principal = (FeedbackUserPrincipal) authentication.getPrincipal();
      String organizationId = principal.getOrganizationId();
      String email = principal.getEmail();

      tokenRepository.removeTokens(organizationId, email);
    }
  }

  /**
   * Sets the token to the one encapsulated in the given object.
   */
  private void setCookieFromToken(PersistentRememberMeToken toke, HttpServletRequest request,
      HttpServletResponse response) {
    setCookie(new String[] {toke.getSeries(), toke.getTokenValue()},
        getTokenValiditySeconds(), request, response);
  }

  /**
   * Generate a random series ID.
   * 
   * @return The series.
   */
  protected String generateSeries() {
    byte[] newSeries = new byte[SERIES_LENGTH];
    random.nextBytes(newSeries);
    return new String(Base64.getEncoder().encode(newSeries));
  }

  /**
   * Generate a random refresh token.
   * 
   * @return The token.
   */
  protected String generateToken() {
    byte[] newToken = new byte[TOKEN_LENGTH];
    random.nextBytes(newToken);
    return new String(Base64.getEncoder().encode(newToken));
  }
}
