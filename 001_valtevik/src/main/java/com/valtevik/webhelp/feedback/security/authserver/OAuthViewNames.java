package com.valtevik.webhelp.feedback.security.authserver;

/**
 * Pages names related to authentication using the OAuth2.0 authorization code flow.
 */
public class OAuthViewNames {

  /**
   * Constructor.
   */
  private OAuthViewNames() {
  }

  /**
   * The view where the user is asked to approve the access of the client application.
   */
  public static final String CONSENT_VIEW = "oauth-consent";

  /**
   * The view shown after the login process using the authorization code flow is completed.
   */
  public static final String COMPLETE_VIEW = "oauth-successfully-completed";
  
}
