/*
 * Chooses where to send a user right after a successful login, then clears any login error left in
 * the session. The checks run in a fixed order, and the first one that matches wins. A deleted
 * account goes to its user profile. A suspended or deactivated organization goes to the
 * organization profile or the user profile. A saved request for one of a few special endpoints is
 * replayed as-is. Otherwise the user is sent to a page decoded from the signed "auth_origin"
 * parameter, then to the saved request's URL, then to the root.
 */
package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenService;

import java.io.IOException;
import java.text.MessageFormat;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.jwt.crypto.sign.InvalidSignatureException;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.WebAttributes;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;

/**
 * A redirect strategy that takes into account the original requested page.
 */
public class AuthenticationSuccessRedirectHandler implements AuthenticationSuccessHandler {
  private static final Logger logger = LoggerFactory.getLogger(AuthenticationSuccessRedirectHandler.class);
  private static final String USER_PROFILE_URL_TEMPLATE = "/organizations/{0}/user/profile";
  private static final String PROFILE_URL_TEMPLATE = "/organizations/{0}/profile";
  private static final String ROOT_URL = "/";
  /**
   * Every redirect goes through this strategy, so a subclass or test can only change how redirects
   * are sent by replacing this field.
   */
  private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
  /**
   * Reads the request that was stored in the HTTP session when an unauthenticated user was sent to
   * the login page. It returns null when nothing was stored.
   */
  private RequestCache requestCache = new HttpSessionRequestCache();
  private FeedbackSettings installationService;
  private SiteService siteService;
  private OrganizationService organizationService;
  /**
   * Decodes the signed page-URL token passed in the "auth_origin" request parameter.
   */
  private TokenService encryptionService;

  public AuthenticationSuccessRedirectHandler(
      FeedbackSettings installationService,
      SiteService siteService,
      OrganizationService organizationService,
      TokenService encryptionService) {
    this.installationService = installationService;
    this.siteService = siteService;
    this.organizationService = organizationService;
    this.encryptionService = encryptionService;
  }

  @Override
  public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
      final Authentication authentication) throws IOException {
    // The saved request may be null. Every is...Request helper below treats null as "no match".
    SavedRequest savedRequest = requestCache.getRequest(request, response);
    // The cast requires the authentication to carry a FeedbackUserPrincipal. Any other principal
    // type throws ClassCastException here.
    FeedbackUserPrincipal principal = (FeedbackUserPrincipal) authentication.getPrincipal();
    String organizationId = principal.getOrganizationId();

    // A deleted account is sent to its user profile, unless the saved request is the init-login
    // page. In that case the later checks decide the target.
    if (isAccountDeleted(authentication) && !isInitLoginRequest(savedRequest)) {
      sendRedirectIfUncommitted(request, response, MessageFormat.format(USER_PROFILE_URL_TEMPLATE, organizationId));

      clearLastException(request);
    } else if (organizationService.isSuspended(organizationId) || organizationService.isDeactivated(organizationId)) {
      String email = principal.getEmail();
      // MessageFormat fills {0} with the organization id. For example, if organization "acme" is
      // suspended and the user may open its profile, the target is "/organizations/acme/profile".
      // Otherwise it is "/organizations/acme/user/profile".
      if (organizationService.canAccessOrganizationProfile(email, organizationId)) {
        // redirect to the organization profile instead of the user profile
        sendRedirectIfUncommitted(request, response, MessageFormat.format(PROFILE_URL_TEMPLATE, organizationId));
      } else {
        sendRedirectIfUncommitted(request, response, MessageFormat.format(USER_PROFILE_URL_TEMPLATE, organizationId));
      }

      clearLastException(request);
    } else if (isUpdateRoleRequest(savedRequest) || isUserProfileRequest(savedRequest)
        || isInitLoginRequest(savedRequest) || isOAuthAuthorizeRequest(savedRequest)) {
      if (savedRequest == null) {
        // When the platform-admin-role setting is on, the user profile is the target instead of
        // the default page.
        if (this.installationService.getRequirePlatformAdminUserRole()) {
          sendRedirectIfUncommitted(request, response, MessageFormat.format(USER_PROFILE_URL_TEMPLATE, organizationId));
        } else {
          redirectToDefaultPage(request, response, authentication);
        }

        clearLastException(request);
      } else {
        clearLastException(request);
        String targetUrl = savedRequest.getRedirectUrl();
        if (logger.isDebugEnabled()) {
          logger.debug("Redirecting to DefaultSavedRequest Url: {} ", targetUrl);
        }
        // This path calls the strategy directly, without the committed-response check. A response
        // that is already committed therefore reaches the servlet redirect, which rejects it.
        redirectStrategy.sendRedirect(request, response, targetUrl);
      }
    } else {
      // Check if we have a page url
      String topicPageUrl = decodePageUrl(request.getParameter("auth_origin"));
      if (topicPageUrl != null) {
        sendRedirectIfUncommitted(request, response, topicPageUrl);
      } else if (savedRequest == null) {
        sendRedirectIfUncommitted(request, response, ROOT_URL);
      } else {
        String targetUrl = savedRequest.getRedirectUrl();
        if (logger.isDebugEnabled()) {
          logger.debug("Redirecting to DefaultSavedRequest Url: {} ", targetUrl);
        }
        redirectStrategy.sendRedirect(request, response, targetUrl);
      }

      clearLastException(request);
    }
  }

  /**
   * Returns null for a null token or when decoding fails. Failures are logged with their cause and
   * are not rethrown. A claim that decodes to a non-String value throws ClassCastException.
   */
  private String decodePageUrl(String pageUrlToken) {
    String pageUrl = null;

    if (pageUrlToken != null) {
      try {
        pageUrl = (String) encryptionService.decodeToken(pageUrlToken).getClaim(ClaimName.PAGE_URL);
      } catch (TokenDecodingException | IllegalArgumentException | InvalidSignatureException e) {
        logger.error("Cannot decode topic page URL token: {},\n Cause: {}", pageUrlToken, e.getMessage(), e);
      }
    }

    return pageUrl;
  }

  /**
   * Redirects to the default URL, if the response is not yet committed.
   */
  protected void redirectToDefaultPage(final HttpServletRequest request, final HttpServletResponse response,
      final Authentication authentication) throws IOException {
    // The target comes from getDefaultRedirectUrl, so subclasses change the landing page by
    // overriding that method.
    sendRedirectIfUncommitted(request, response, getDefaultRedirectUrl(authentication));
  }

  /**
   * Returns the default URL to redirect to after login.
   */
  protected String getDefaultRedirectUrl(final Authentication authentication) {
    // Always "/" here, whatever the authentication.
    String redirectTo = "/";

    return redirectTo;
  }

  protected void clearLastException(HttpServletRequest request) {
    // getSession(false) returns null rather than creating a session just to remove one attribute.
    HttpSession clearLastSession = request.getSession(false);
    if (clearLastSession == null) {
      return;
    }
    // Removes the last authentication failure, so a later view of the login page does not show a
    // stale error.
    clearLastSession.removeAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
  }

  private void sendRedirectIfUncommitted(final HttpServletRequest request, final HttpServletResponse response,
      String targetUrl) throws IOException {
    // Once the response is committed, a redirect can no longer be sent, so the method only logs at
    // debug level and returns.
    if (response.isCommitted()) {
      if (logger.isDebugEnabled()) {
        logger.debug("Response has already been committed. Unable to redirect to {}", targetUrl);
      }

      return;
    }

    redirectStrategy.sendRedirect(request, response, targetUrl);
  }

  /**
   * Checks whether the authenticated user carries the deleted account role.
   */
  private static boolean isAccountDeleted(final Authentication authentication) {
    boolean deleted = false;
    for (GrantedAuthority authority : authentication.getAuthorities()) {
      // Only an exact match on the authority string counts. The loop stops at the first match.
      if ("ROLE_ACCOUNT_DELETED".equals(authority.getAuthority())) {
        deleted = true;

        break;
      }
    }

    return deleted;
  }

  /**
   * Checks whether the saved request targets the init login endpoint.
   * 
   * @return <tt>true</tt> if the saved request URL contains the init login path.
   */
  private static boolean isInitLoginRequest(SavedRequest savedRequest) {
    boolean firstRequest = false;

    // Uses a substring test on the whole URL, query string included. Any URL containing
    // "/initLogin" anywhere matches.
    if (savedRequest != null && savedRequest.getRedirectUrl().contains("/initLogin")) {
      firstRequest = true;
    }

    return firstRequest;
  }

  private static boolean isUpdateRoleRequest(SavedRequest savedRequest) {
    boolean firstRequest = false;

    // Splitting on "?" drops the query string before the suffix test. For example,
    // "/x/sites/update-role?id=3" becomes "/x/sites/update-role", which matches.
    if (savedRequest != null && savedRequest.getRedirectUrl().split("\\?")[0].endsWith("/sites/update-role")) {
      firstRequest = true;
    }

    return firstRequest;
  }

  private static boolean isUserProfileRequest(SavedRequest savedRequest) {
    boolean firstRequest = false;

    // Same query-stripping suffix test as the update-role check, applied to the user profile path.
    if (savedRequest != null && savedRequest.getRedirectUrl().split("\\?")[0].endsWith("/user/profile")) {
      firstRequest = true;
    }

    return firstRequest;
  }

  private static boolean isOAuthAuthorizeRequest(SavedRequest savedRequest) {
    boolean firstRequest = false;

    // Same query-stripping suffix test, applied to the authorize endpoint.
    if (savedRequest != null && savedRequest.getRedirectUrl().split("\\?")[0].endsWith("/oauth/authorize")) {
      firstRequest = true;
    }

    return firstRequest;
  }
}
