package com.valtevik.webhelp.feedback.api.error;

import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;

import org.springframework.http.HttpStatus;

/**
 * <p>
 * We model here the intermediary error state of a OAuth authentication when the email of a user
 * was not provided. We raise an exception and maintain the information about the
 * user.
 * </p>
 *
 */
public final class OAuthUserWithoutEmailException extends ApiErrorException {
  /**
   * Email address of the OAuth user.
   */
  private final String email;
  
  /**
   * Name of the OAuth user.
   */
  private final String name;

  /**
   * The OAuth provider.
   */
  private final OAuthProvider provider;

  
  /**
   * Constructor.
   * 
   * @param email Email address of the OAuth user.
   * @param name Name of the OAuth user.
   * @param provider The OAuth provider.
   */
  public OAuthUserWithoutEmailException(String email, String name, OAuthProvider provider) {
    // HTTP 401 with code "009". The response body carries only code and message, so email, name
    // and provider stay on the exception. Code that catches it can read them there to continue the
    // sign-in.
    super(HttpStatus.UNAUTHORIZED, ApiErrorCode.OAUTH_USER_WITHOUT_EMAIL, ApiErrorMessage.OAUTH_USER_WITHOUT_EMAIL);
    
    this.email = email;
    this.name = name;
    this.provider = provider;
  }

  /**
   * @return Email address of the OAuth user.
   */
  public String getEmail() {
    return email;
  }

  /**
   * @return Name of the OAuth user.
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return The OAuth provider.
   */
  public OAuthProvider getProvider() {
    return provider;
  }
}
