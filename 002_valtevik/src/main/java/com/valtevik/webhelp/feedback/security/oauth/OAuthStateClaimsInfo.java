package com.valtevik.webhelp.feedback.security.oauth;

/**
 * OAuth context derived from the authorization-code state.
 */
public class OAuthStateClaimsInfo {
  /**
   * <code>true</code> if this is a sign-up.
   */
  private boolean signUp;

  /**
   * The organization id.
   */
  private String organizationId;
  
  /**
   * @return <code>true</code> if this is a sign-up.
   */
  public boolean isSignUp() {
    return signUp;
  }

  /**
   * @return The organization id.
   */
  public String getOrganizationId() {
    return organizationId;
  }
  
  /**
   * Constructor.
   * 
   * @param signUp <code>true</code> if this is a sign-up.
   * @param organizationId The organization ID.
   */
  public OAuthStateClaimsInfo(boolean signUp, String organizationId) {
    this.signUp = signUp;
    // The organization id may be null when the authorization resolver finds neither an
    // organization parameter nor a token; the callback side rejects a null id.
    this.organizationId = organizationId;
  }

  @Override
  public String toString() {
    return "OAuthStateClaimsInfo(isSignUp=" + this.isSignUp() + ", organizationId=" + this.getOrganizationId() + ")";
  }
}
