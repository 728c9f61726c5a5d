package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.registration.ExternalAuthenticationException;
import com.valtevik.webhelp.feedback.registration.LdapEmailMissingException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

import com.valtevik.webhelp.feedback.security.oauth.MissingEmailException;
import com.valtevik.webhelp.feedback.security.oauth.UnknownAccountException;

/**
 * Redirects failed logins back to the login page. The redirect carries o_token and auth_origin as
 * query parameters and the error code as the URL fragment.
 */
public class LoginFailureHandler extends SimpleUrlAuthenticationFailureHandler {

  private static final Logger logger = LoggerFactory.getLogger(LoginFailureHandler.class);

  private RequestCache requestCache = new HttpSessionRequestCache();

  public LoginFailureHandler(String defaultFailureUrl) {
    super(defaultFailureUrl);
  }

  @Override
  public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
      AuthenticationException exception) throws IOException, ServletException {

    if (logger.isDebugEnabled()) {
      logger.debug("Authentication failure!", exception);
    }

    SavedRequest savedRequest = this.requestCache.getRequest(request, response);
    UriComponentsBuilder builder = UriComponentsBuilder.fromPath(SecurityConstants.LOGIN_URL);

    MultiValueMap<String, String> params = new LinkedMultiValueMap<>(2);
    if (savedRequest != null) {
      // Only the first value of each parameter is kept.
      Optional.ofNullable(savedRequest.getParameterValues("o_token")).ifPresent(opv -> {
        if (opv.length > 0) {
          params.add("o_token", opv[0]);
        }
      });
      Optional.ofNullable(savedRequest.getParameterValues("auth_origin")).ifPresent(opv -> {
        if (opv.length > 0) {
          params.add("auth_origin", opv[0]);
        }
      });
    }

    /*
     * If we don't have o_token in saved request, we fallback to the session
     * attributes.
     */
    if (params.isEmpty()) {
      // These session attributes are stored by LoginParamsFilter on GET /login.
      String originalToken = (String) request.getSession().getAttribute("o_token");
      String authOrigin = (String) request.getSession().getAttribute("auth_origin");

      if (originalToken != null) {
        params.add("o_token", originalToken);
      }

      if (authOrigin != null) {
        params.add("auth_origin", authOrigin);
      }

      // This fragment is replaced below whenever a specific error code is resolved.
      builder.fragment("error");

      // Clean the session.
      request.getSession().removeAttribute("o_token");
      request.getSession().removeAttribute("auth_origin");
    }

    if (exception instanceof CsrfAuthenticationFailureException) {
      CsrfAuthenticationFailureException e = (CsrfAuthenticationFailureException) exception;
      String token = e.getOrganizationToken();
      if (token != null) {
        // params is a multi-value map, so set replaces any o_token value already present.
        params.set("o_token", token);
      }
    }

    // The values are decoded ones, so they are encoded again for the redirect URL.
    params.replaceAll((name, values) -> values.stream()
        .map(value -> UriUtils.encode(value, StandardCharsets.UTF_8)).toList());
    builder = builder.queryParams(params);

    String errCode = resolveFailureReason(exception, savedRequest);
    if (errCode != null) {
      builder.fragment(errCode);
      // putting auth origin as query param, overwriting the o_token query param
      if (exception.getCause() instanceof ExternalAuthenticationException) {
        // replaceQuery drops every query parameter, o_token included, leaving only t.
        builder = builder.replaceQuery("t=" + UriUtils.encode(
            ((ExternalAuthenticationException) exception.getCause()).getAuthOrigin(), StandardCharsets.UTF_8));
      }
    }

    // The default failure URL is used only when there is nothing to carry back to the login page.
    if (errCode == null && savedRequest == null && params.isEmpty()) {
      // Redirect to the default failure page.
      super.onAuthenticationFailure(request, response, exception);
    } else {
      // Redirect to login page and show the error code.
      String redirectUrl = builder.build(true).toUriString();
      getRedirectStrategy().sendRedirect(request, response, redirectUrl);
    }
  }

  /**
   * Resolve the error code that will be shown to the user
   * 
   * @param exception     the authentication exception
   * @param savedRequest  the saved request
   * @return              the error code or null if the default error code must be
   *                      used
   */
  private String resolveFailureReason(AuthenticationException exception, SavedRequest savedRequest) {
    // The first match wins; the cause is tested before the exception type, and "error" is used
    // only when a request was saved.
    String errCode = null;
    if (exception.getCause() instanceof ExternalAuthenticationException) {
      errCode = "token-not-confirmed";
    } else if ((Object) exception instanceof LdapEmailMissingException) {
      errCode = "ldap-email-not-found";
    } else if (exception instanceof MissingEmailException) {
      errCode = "oauth-email-not-found";
    } else if (exception instanceof UnknownAccountException) {
      errCode = "oauth-user-not-found";
    } else if (exception instanceof CsrfAuthenticationFailureException) {
      errCode = "missing-csrf";
    } else if (savedRequest != null) {
      errCode = "error";
    }
    return errCode;
  }
}
