/*
 * Reads an organization id, email and password from a POST login request and hands them to the
 * authentication manager as an OrganizationAuthenticationToken. The organization comes from the
 * organizationId parameter, or else from the ORGANIZATION claim of a decoded organizationToken
 * parameter. Missing email, password or organization become empty strings rather than nulls. A
 * missing or undecodable organization token raises BadCredentialsException before the manager is
 * called.
 */
package com.valtevik.webhelp.feedback.security.orgform;

import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Filter that can be used for user/password based authentication.
 */
public class OrganizationAuthenticationFilter extends UsernamePasswordAuthenticationFilter {
  
  private static final Logger logger = LoggerFactory.getLogger(OrganizationAuthenticationFilter.class);
  private static final String EMAIL_PARAMETER = "email";
  private static final String PASSWORD_PARAMETER = "password";
  private static final String ORGANIZATION_ID_PARAMETER = "organizationId";
  private static final String ORGANIZATION_TOKEN_PARAMETER = "organizationToken";
  
  private TokenManager tokenDecoder;
  
  public OrganizationAuthenticationFilter(TokenManager tokenDecoder) {
    this.tokenDecoder = tokenDecoder;
  }

  @Override
  public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
      throws AuthenticationException {
    // Any method other than POST is rejected before any parameter is read.
    if (!request.getMethod().equals("POST")) {
      throw new AuthenticationServiceException("Authentication method not supported: " + request.getMethod());
    }

    // For organizationId=" acme " this gives "acme". If the token path yields no claim, the result
    // is "".
    String organizationId = resolveOrganizationId(request)
                              .orElse("");
    // The email is trimmed, but the password is not, so surrounding spaces stay part of it.
    String email = getRequestParameter(request, EMAIL_PARAMETER)
                    .map(String::trim)
                    .orElse("");
    String password = getRequestParameter(request, PASSWORD_PARAMETER).orElse("");
    
    // Built with the email as principal and the password as credentials, for the manager's
    // providers to check against the organization.
    OrganizationAuthenticationToken authRequest = new OrganizationAuthenticationToken(organizationId, email, password);

    return this.getAuthenticationManager().authenticate(authRequest);
  }
  
  /**
   * A present organizationId parameter wins. The token is only consulted when that parameter is
   * absent, and Optional.ofNullable turns a null claim into an empty result.
   */
  private Optional<String> resolveOrganizationId(HttpServletRequest request) {
    return Optional.ofNullable(getRequestParameter(request, ORGANIZATION_ID_PARAMETER)
        .map(String::trim)
        .orElseGet(() -> {
          return resolveOrganizationFromToken(request);
        }));
  }

  /**
   * @param request Http request.
   * @return The organization id from the organization token or null.
   */
  private String resolveOrganizationFromToken(HttpServletRequest request) {
    // Reached only when organizationId is absent, so a request with neither parameter fails here.
    String organizationToken = getRequestParameter(request, ORGANIZATION_TOKEN_PARAMETER)
      .map(String::trim)
      .orElseThrow(() -> new BadCredentialsException("Missing organization token."));
    
    try {
      return tokenDecoder.decodeToken(organizationToken).getStringClaim(TokenClaim.ORGANIZATION);
    } catch (TokenDecodeException ex) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode organization Token.", ex);
      }
      // Wrapping the decode error as BadCredentialsException makes it an ordinary authentication
      // failure.
      throw new BadCredentialsException("Cannot decode organization Token.", ex);
    }
  }

  /**
   * @param request Http request
   * @param paramName The parameter.
   * @return Get parameter.
   */
  private Optional<String> getRequestParameter(HttpServletRequest request, String paramName) {
    return Optional.ofNullable(
          request.getParameter(paramName));
  }


}
