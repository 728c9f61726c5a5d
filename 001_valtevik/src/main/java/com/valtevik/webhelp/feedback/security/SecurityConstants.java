package com.valtevik.webhelp.feedback.security;

/**
 * Security constants.
 * 
 */
public class SecurityConstants {
  
  /**
   * Hidden constructor for utility classes. 
   */
  private SecurityConstants() {
  
  }
  
  /**
   * Login URL.
   */
  public static String LOGIN_URL = "/login";
  
  /**
   * Encoded organization token parameter.
   */
  public static final String OXYGEN_TOKEN_PARAMETER = "o_token";

  /**
   * Parameter specifying the authentication origin.
   */
  public static final String AUTH_ORIGIN_PARAMETER = "auth_origin";
}
