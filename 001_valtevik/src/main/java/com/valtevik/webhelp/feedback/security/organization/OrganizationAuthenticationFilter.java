/*
 * Turns a POST login request into an unauthenticated OrganizationAuthenticationToken and hands it
 * to the authentication manager. The organization ID comes from the organizationId parameter or,
 * when that parameter is absent, from the organization claim of a decoded organizationToken. Email
 * and password come from their own parameters. Missing values become empty strings, so the
 * manager, not this filter, judges the credentials.
 */
package com.valtevik.webhelp.feedback.security.organization;

import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenService;

public class OrganizationAuthenticationFilter extends UsernamePasswordAuthenticationFilter {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(OrganizationAuthenticationFilter.class);

  /**
   * The user email parameter.
   */
  private static final String EMAIL_PARAMETER = "email";

  /**
   * The user password parameter.
   * 
   */
  private static final String PASSWORD_PARAMETER = "password";

  /**
   * Parameter stating the organization's ID.
   */
  private static final String ORGANIZATION_ID_PARAMETER = "organizationId";

  /**
   * Parameter that contains the Organization Token.
   */
  private static final String ORGANIZATION_TOKEN_PARAMETER = "organizationToken";
  
  /**
   * The token service.
   */
  private TokenService tokenService;

  /**
   * The token service is used only to decode the organizationToken parameter. The authentication
   * manager comes from the inherited getter, so it has to be set on the filter before requests
   * arrive.
   */
  public OrganizationAuthenticationFilter(TokenService tokenService) {
    this.tokenService = tokenService;
  }

  @Override
  public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
    // A non-POST request fails as a service error rather than as bad credentials, and it never
    // reaches the authentication manager.
    if (!request.getMethod().equals("POST")) {
      throw new AuthenticationServiceException("Authentication method not supported: " + request.getMethod());
    }

    String organizationId = resolveOrganizationId(request).orElse("");
    // The email is trimmed, but the password is passed as sent, so surrounding spaces stay part of
    // the password.
    String email = getOptionalParameter(request, EMAIL_PARAMETER).map(String::trim).orElse("");
    String password = getOptionalParameter(request, PASSWORD_PARAMETER).orElse("");

    OrganizationAuthenticationToken token = new OrganizationAuthenticationToken(organizationId, email, password);
    return this.getAuthenticationManager().authenticate(token);
  }

  /**
   * Resolves the Organization ID using the <code>organizationId</code> or
   * <code>organizationToken</code> parameter.
   * 
   * @param request HTTP request.
   * @return Organization ID.
   */
  private Optional<String> resolveOrganizationId(HttpServletRequest request) {
    // A present organizationId parameter wins even when it is blank after trimming. Only an absent
    // one triggers the token path. A token whose claim is null gives an empty Optional, and so an
    // empty ID.
    return Optional.ofNullable(getOptionalParameter(request, ORGANIZATION_ID_PARAMETER)
        .map(String::trim)
        .orElseGet(() -> resolveOrganizationToken(request)));
  }

  /**
   * Resolve organization ID from the <code>organizationToken</code> request parameter.
   * 
   * @param request HTTP request.
   * @return Organization ID.
   */
  private String resolveOrganizationToken(HttpServletRequest request) {
    // Reaching here without a token means neither parameter was sent, and that is reported as bad
    // credentials.
    String organizationToken = getOptionalParameter(request, ORGANIZATION_TOKEN_PARAMETER)
        .map(String::trim)
        .orElseThrow(() -> new BadCredentialsException("Missing organization token."));

    try {
      return (String) tokenService.decodeToken(organizationToken).getClaim(ClaimName.ORGANIZATION);
    } catch (TokenDecodingException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Cannot decode organization Token.", e);
      }

      // Decoding failures are rethrown as BadCredentialsException, so the login fails like a wrong
      // password instead of as a server error.
      throw new BadCredentialsException("Cannot decode organization Token.", e);
    }
  }

  /**
   * @param request HTTP request.
   * @param parameterName The name of the parameter.
   * @return The parameter value, if present.
   */
  private Optional<String> getOptionalParameter(HttpServletRequest request, String parameterName) {
    return Optional.ofNullable(request.getParameter(parameterName));
  }
}
