package com.valtevik.webhelp.feedback.security.oauth;

/**
 * Feedback OAuth login paths.
 */
public final class OAuthLoginPaths {
  /**
   * The Google login path.
   */
  public static final String GOOGLE_LOGIN_PATH = "/login/oauth2/code/google"; 
  
  /**
   * The Facebook login path.
   */ 
  public static final String FACEBOOK_LOGIN_PATH = "/login/oauth2/code/facebook";
  
  /**
   * The generic OAuth login path.
   */
  public static final String GENERIC_LOGIN_PATH = "/login/oauth2/code/generic";
  
  /**
   * @param path Path to check.
   * 
   * @return <code>true</code> if it's a Feedback OAuth login path.
   */
  public static boolean isOAuthLoginPath(String path) {
    boolean isOAuthLoginPath = false;
    
    // Matches exactly and is case-sensitive. A query string or trailing slash is not recognized,
    // and a null path throws NullPointerException.
    if (path.equals(GOOGLE_LOGIN_PATH) || 
        path.equals(FACEBOOK_LOGIN_PATH) || 
        path.equals(GENERIC_LOGIN_PATH)) {
      isOAuthLoginPath = true; 
    }
    
    return isOAuthLoginPath;
  }

  /**
   * Hidden constructor.
   */
  private OAuthLoginPaths() {
    // Hidden constructor
  }
}
