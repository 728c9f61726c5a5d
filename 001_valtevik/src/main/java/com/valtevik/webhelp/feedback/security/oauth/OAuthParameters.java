package com.valtevik.webhelp.feedback.security.oauth;

/**
 * OAuth parameters.
 */
public abstract class OAuthParameters {
  
  /**
   * The organization with which a user accessing the application is associated.
   */
  public static final String ORGANIZATION_ID = "organizationId";
  
  /**
   * If the OAuth flow is for the registration process.
   */
  public static final String SIGNUP = "signup";
  
  /**
   * The state parameter of the OAuth flow.
   */
  public static final String STATE = "state";
  
  /**
   * The token that allows users to identify with which organization they are associated. 
   */
  public static final String ORGANIZATION_TOKEN = "organizationToken";

  /**
   * Private constructor.
   */
  private OAuthParameters() {
  }
  
}
