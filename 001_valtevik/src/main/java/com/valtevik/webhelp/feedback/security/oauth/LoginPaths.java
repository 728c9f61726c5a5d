package com.valtevik.webhelp.feedback.security.oauth;

/**
 * The exact request paths that start an OAuth login, one per provider.
 */
public final class LoginPaths {
  public static final String GOOGLE_PATH = "/login/google";
  public static final String FACEBOOK_PATH = "/login/facebook";
  public static final String GITHUB_PATH = "/login/github";
  public static final String OAUTH_PATH = "/login/oauth";
  
  /**
   * Checks if the path is one of the login paths
   * 
   * @param path The path to be verified
   */
  public static boolean isLoginPath(String path) {
    // Only exact matches count: "/login/google/" or a path with a query string is not a login
    // path.
    boolean isLogin = false;
    if (path.equals(LoginPaths.GOOGLE_PATH)
        || path.equals(LoginPaths.FACEBOOK_PATH)
        || path.equals(LoginPaths.GITHUB_PATH)
        || path.equals(LoginPaths.OAUTH_PATH)) {
      isLogin = true;
    }
    return isLogin;
  }
  
  private LoginPaths() {}
}
