package com.valtevik.webhelp.feedback.security.oauth;

/**
 * Additional OAuth request parameters names.
 */
public abstract class OAuthParameterNames {
  /**
   * Organization Id parameter name.
   */
  public static final String ORGANIZATION_ID = "organizationId";
  
  /**
   * Sign-up request parameter name.
   */
  public static final String SIGN_UP = "signup";
  
  /**
   * State request parameter name.
   */
  public static final String STATE = "state";
  
  /**
   * Encoded organization id token parameter name.
   */
  public static final String ORGANIZATION_TOKEN = "organizationToken";
  
  /**
   * Hidden constructor.
   */
  private OAuthParameterNames() {
    // Hidden constructor.
  }
}
