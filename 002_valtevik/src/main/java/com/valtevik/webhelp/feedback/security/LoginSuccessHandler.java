package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.WebAttributes;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.stereotype.Component;

/**
 * AuthenticationSuccessHandler. Evaluates the redirect based on last saved DefaultSavedRequest. It performs different
 * redirects based on if site access config is enabled and in some cases a redirect is also needed for user deleted
 * users.
 */
@Component
public class LoginSuccessHandler implements AuthenticationSuccessHandler {

  /**
   * Logger for reporting errors.
   */
  private static final Logger logger = LoggerFactory.getLogger(LoginSuccessHandler.class);

  /**
   * User profile UI. Default redirect path.
   */
  private static final String userProfileUrlPattern = "/organizations/{0}/user/profile";

  /**
   * Organization profile UI. Redirect path for organization owners when the organization is deleted or expired.
   */
  private static final String profileUrlPattern = "/organizations/{0}/profile";

  /**
   * Default landing page.
   */
  private static final String rootUrl = "/";
  private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
  private RequestCache requestCache = new HttpSessionRequestCache();
  private FeedbackSettings accessConfigService;
  private SiteService siteService;
  private OrganizationService organizationService;
  private TokenManager encryptionService;

  public LoginSuccessHandler(FeedbackSettings accessConfigService, SiteService siteService,
      OrganizationService organizationService,
      TokenManager encryptionService) {
    this.accessConfigService = accessConfigService;
    this.siteService = siteService;
    this.organizationService = organizationService;
    this.encryptionService = encryptionService;
  }

  @Override
  public void onAuthenticationSuccess(
      HttpServletRequest request,
      HttpServletResponse response,
      Authentication authentication)
      throws IOException {

    // Last saved request where the authentication was triggered.
    SavedRequest savedRequest = requestCache.getRequest(request, response);

    FeedbackUserPrincipal principal = (FeedbackUserPrincipal) authentication.getPrincipal();
    String organizationId = principal.getOrganizationId();

    // A deleted account goes to its user profile unless the login started at /initLogin. That case
    // falls through to the organization checks below.
    if (isAccountDeleted(authentication) && !isInitLoginRequest(savedRequest)) {
      // MessageFormat fills {0}: organization "acme" gives "/organizations/acme/user/profile".
      sendRedirectIfUncommitted(request, response, MessageFormat.format(userProfileUrlPattern, organizationId));
      clearLastException(request);
    } else if (!organizationService.isOrganizationDeleted(organizationId)
        && !organizationService.isOrganizationExpired(organizationId)) {
      // For these saved requests the user is sent back to the saved URL. All four tests are false
      // for a null saved request.
      if (isUpdateRoleRequest(savedRequest) || isUserProfileRequest(savedRequest) || isInitLoginRequest(savedRequest)
          || isOAuthAuthorizeRequest(savedRequest)) {
        // site role update, user profile, initLogin or OAuth authorize request
        if (savedRequest == null) {
          if (accessConfigService.isEnabled()) {
            sendRedirectIfUncommitted(request, response, MessageFormat.format(userProfileUrlPattern, organizationId));
          } else {
            redirectToDefaultTarget(request, response, authentication);
          }
          clearLastException(request);
        } else {
          // The stale authentication error is removed before the redirect, so the target page does
          // not show it.
          clearLastException(request);
          String redirectUrl = savedRequest.getRedirectUrl();
          if (logger.isDebugEnabled()) {
            logger.debug("Redirecting to DefaultSavedRequest Url: {} ", redirectUrl);
          }
          redirectStrategy.sendRedirect(request, response, redirectUrl);
        }
      } else {
        // redirect to the page that initiated the authentication request
        String authOriginUrlToken = request.getParameter("auth_origin");
        String decodedAuthOriginUrl = decodePageUrlToken(authOriginUrlToken);
        if (decodedAuthOriginUrl != null) {
          sendRedirectIfUncommitted(request, response, decodedAuthOriginUrl);
        } else if (savedRequest == null) {
          sendRedirectIfUncommitted(request, response, rootUrl);
        } else {
          String redirectUrl = savedRequest.getRedirectUrl();
          if (logger.isDebugEnabled()) {
            logger.debug("Redirecting to DefaultSavedRequest Url: {} ", redirectUrl);
          }
          redirectStrategy.sendRedirect(request, response, redirectUrl);
        }
        clearLastException(request);
      }
    } else {
      // The organization is deleted or expired. Owners go to the organization profile and everyone
      // else goes to their user profile.
      String email = principal.getEmail();
      boolean isOwner = organizationService.isOwner(email, organizationId);
      if (isOwner) {
        sendRedirectIfUncommitted(request, response, MessageFormat.format(profileUrlPattern, organizationId));
      } else {
        sendRedirectIfUncommitted(request, response, MessageFormat.format(userProfileUrlPattern, organizationId));
      }
      clearLastException(request);
    }
  }

  private String decodePageUrlToken(String pageUrlToken) {
    String decodedUrl = null;
    // A missing token returns null without logging. Decode failures also return null, after
    // logging.
    if (pageUrlToken != null) {
      try {
        decodedUrl = encryptionService.decodeToken(pageUrlToken).getStringClaim(TokenClaim.PAGE_URL);
      } catch (TokenDecodeException | IllegalArgumentException e) {
        logger.error("Cannot decode topic page URL token: {},\n Cause: {}", pageUrlToken, e.getMessage(), e);
      }
    }
    return decodedUrl;
  }

  protected void redirectToDefaultTarget(
      HttpServletRequest request,
      HttpServletResponse response,
      Authentication authentication)
      throws IOException {
    String targetUrl = getDefaultTargetUrl(authentication);
    this.sendRedirectIfUncommitted(request, response, targetUrl);
  }

  /**
   * Subclasses can override this to change the landing page when site access config is disabled.
   */
  protected String getDefaultTargetUrl(Authentication authentication) {
    return rootUrl;
  }

  protected void clearLastException(HttpServletRequest request) {
    // getSession(false) avoids creating a session just to clear an attribute.
    HttpSession session = request.getSession(false);
    if (session == null) {
      return;
    }
    session.removeAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
  }

  private void sendRedirectIfUncommitted(HttpServletRequest request, HttpServletResponse response, String path)
      throws IOException {
    // A redirect after the response is committed would throw IllegalStateException, so it is
    // skipped and logged at debug level.
    if (response.isCommitted()) {
      if (logger.isDebugEnabled()) {
        logger.debug("Response has already been committed. Unable to redirect to {}", path);
      }
    } else {
      redirectStrategy.sendRedirect(request, response, path);
    }
  }

  private static boolean isAccountDeleted(Authentication authentication) {
    boolean isDeleted = false;
    for (GrantedAuthority authority : authentication.getAuthorities()) {
      // Exact match, unlike the substring test used for anonymous authorities.
      if ("ROLE_ACCOUNT_DELETED".equals(authority.getAuthority())) {
        isDeleted = true;
        break;
      }
    }
    return isDeleted;
  }

  private static boolean isInitLoginRequest(SavedRequest savedRequest) {
    boolean isInitLoginRequest = false;
    // contains() checks the whole URL, including the query string, whereas the checks below strip
    // the query first.
    if (savedRequest != null && savedRequest.getRedirectUrl().contains("/initLogin")) {
      isInitLoginRequest = true;
    }
    return isInitLoginRequest;
  }

  private static boolean isUpdateRoleRequest(SavedRequest savedRequest) {
    boolean isUpdateRoleRequest = false;
    if (savedRequest != null) {
      String redirectUrl = savedRequest.getRedirectUrl();
      // Drops the query string: "/app/sites/update-role?id=3" becomes "/app/sites/update-role",
      // which then matches.
      String paramsStrippedUrl = redirectUrl.split("\\?")[0];
      if (paramsStrippedUrl.endsWith("/sites/update-role")) {
        isUpdateRoleRequest = true;
      }
    }
    return isUpdateRoleRequest;
  }

  private static boolean isUserProfileRequest(SavedRequest savedRequest) {
    boolean isUserProfileRequest = false;
    if (savedRequest != null) {
      String redirectUrl = savedRequest.getRedirectUrl();
      String paramsStrippedUrl = redirectUrl.split("\\?")[0];
      if (paramsStrippedUrl.endsWith("/user/profile")) {
        isUserProfileRequest = true;
      }
    }
    return isUserProfileRequest;
  }

  private static boolean isOAuthAuthorizeRequest(SavedRequest savedRequest) {
    boolean isOAuthAuthorizeRequest = false;
    if (savedRequest != null) {
      String redirectUrl = savedRequest.getRedirectUrl();
      String paramsStrippedUrl = redirectUrl.split("\\?")[0];
      if (paramsStrippedUrl.endsWith("/oauth/authorize")) {
        isOAuthAuthorizeRequest = true;
      }
    }
    return isOAuthAuthorizeRequest;
  }
}
