package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception thrown when the CSRF token is missing for the authentication request.
 */
public class CsrfAuthenticationFailureException extends AuthenticationException {

  /**
   * Key for serialization.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * The organization token.
   */
  private String organizationToken;

  /**
   * Constructor.
   * 
   * @param cause For chaining exceptions.
   * @param organizationToken Organization token (may be absent).
   */
  public CsrfAuthenticationFailureException(
    Throwable cause, 
    String organizationToken
  ) {
    // Uses the same message text as the JSON CSRF error, so both paths report identically.
    super(ApiErrorMessage.MISSING_OR_INVALID_CSRF_TOKEN.getMessageContent(), cause);
    // May be null when the request had neither a token nor an organization ID.
    this.organizationToken = organizationToken;
  }

  
  /**
   * @return the organizationToken
   */
  public String getOrganizationToken() {
    return organizationToken;
  }
}
