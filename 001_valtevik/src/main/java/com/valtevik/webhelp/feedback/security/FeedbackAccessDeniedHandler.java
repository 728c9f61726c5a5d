/*
 * Turns access-denied failures into HTTP responses. A CSRF failure on a login form post goes to
 * the login failure handler, wrapped in a CsrfAuthenticationFailureException together with an
 * organization token. A CSRF failure on any other request gets a JSON 403 body, and every other
 * denial gets a plain 403 through sendError. The organization token is read from the request, or
 * is rebuilt from the organizationId parameter with the token manager when only the ID was sent.
 */
package com.valtevik.webhelp.feedback.security;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorResponse;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.csrf.CsrfException;

/**
 * Custom handler for {@link AccessDeniedException} exceptions.
 */
public class FeedbackAccessDeniedHandler implements AccessDeniedHandler {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(FeedbackAccessDeniedHandler.class);
  
  /**
   * Handles login failure.
   */
  private LoginFailureHandler loginFailureHandler;
  
  /**
   * Encryption service.
   */
  private TokenManager encryptionService;

  /**
   * Constructor.
   *  
   * @param loginFailureHandler Handles login failure.
   * @param encryptionService Token service.
   */
  public FeedbackAccessDeniedHandler(
      LoginFailureHandler loginFailureHandler, 
      TokenManager encryptionService) {
    this.loginFailureHandler = loginFailureHandler;
    this.encryptionService = encryptionService;
  }

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response,
      AccessDeniedException accessDeniedException)
          throws IOException, ServletException {
    // CSRF failures are handled specially; any other AccessDeniedException gets a plain 403
    // error response.
    if (accessDeniedException instanceof CsrfException) {
      // Set the correct response. 
      boolean isLoginRequest = "/login".equals(request.getRequestURI()) 
          && "POST".equalsIgnoreCase(request.getMethod());
      
      // getRequestURI includes any context path and excludes the query string, so only a POST
      // whose path is exactly /login counts as a login request here.
      if (isLoginRequest) {
        // This is null when neither parameter is present or when encoding fails; the failure
        // handler gets the exception either way.
        String organizationToken = getOrganizationToken(request);
        // The CsrfException is kept as the cause, and the login failure handler decides what the
        // response looks like.
        loginFailureHandler.onAuthenticationFailure(
            request, 
            response, 
            new CsrfAuthenticationFailureException(accessDeniedException, organizationToken));
      } else {
        // The body is an ApiErrorResponse with the CSRF error code and message, serialized by an
        // ObjectMapper created for each call.
        response.setContentType("application/json");
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.getWriter().write(
            new ObjectMapper().writeValueAsString(new ApiErrorResponse(
                ApiErrorCode.MISSING_OR_INVALID_CSRF_TOKEN, 
                ApiErrorMessage.MISSING_OR_INVALID_CSRF_TOKEN)));
      }
    } else {
      // sendError hands the body to the container's error handling, with the exception message as
      // the reason.
      response.sendError(HttpServletResponse.SC_FORBIDDEN, accessDeniedException.getMessage());
    }
  }

  /**
   * @param request Request.
   * 
   * @return The organization token.
   */
  private String getOrganizationToken(HttpServletRequest request) {
    // An explicit organizationToken parameter wins, and organizationId is read only when that
    // parameter is absent.
    String organizationToken = request.getParameter("organizationToken");
    if (organizationToken == null) {
      String organizationId = request.getParameter("organizationId");
      if (organizationId != null) {
        // If there is any chance, regenerate the organization token so it can be returned to the caller.
        try {
          // Builds a token with a single ORGANIZATION claim that holds the raw organization ID.
          organizationToken = encryptionService.encodeToken(
              TokenInfoBuilder.singleClaim(ClaimName.ORGANIZATION, organizationId));
        } catch (TokenEncodingException e) {
          // The encoding failure is only logged, so the method returns null and the login failure
          // goes on without a token.
          if (logger.isDebugEnabled()) {
            logger.debug("Could not generate organization token for organization ID: " + organizationId, e);
          }
        }
      }
    }
    return organizationToken;
  }
}
