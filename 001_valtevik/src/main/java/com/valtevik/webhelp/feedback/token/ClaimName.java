/*
 * Enumerates the claims a token can carry. Each constant is paired with the string key under which
 * the claim is stored in the claims map.
 */
package com.valtevik.webhelp.feedback.token;

/**
 * Enumerator containing claim names.
 */
public enum ClaimName {
  DEPLOYMENT_ID("deploymentId"),
  USER_ID("userId"),
  USER_EMAIL("userEmail"),
  EXPIRY_DATE("expiryDate"),
  CREATION_DATE("creationDate"),
  ORGANIZATION("organizationID"),
  ORGANIZATION_DB_ID("organizationDbID"),
  IS_SIGN_UP("isSignUp"),
  SITE_ID("siteId"),
  SITE_NAME("siteName"),
  AUTH_ORIGIN("auth_origin"),
  PAGE_URL("page_url"),
  NOTIFICATION_SOURCE("notificationSource"),
  TEST("test");
  
  /**
   * The claim name.
   */
  private String claimName;

  /**
   * Private constructor.
   * 
   * @param claimName The claim name.
   */
  ClaimName(String claimName) {
    this.claimName = claimName;
  }
  
  
  /**
   * TokenInfoBuilder writes claims under this key. TokenInfo reads this key first and then falls
   * back to the constant's name().
   */
  public String getClaimName() {
    return claimName;
  }
}
