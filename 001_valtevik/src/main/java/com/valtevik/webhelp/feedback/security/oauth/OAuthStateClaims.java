package com.valtevik.webhelp.feedback.security.oauth;

/**
 * Class that contains all the information sent as state parameter in the initial call for OAuth. 
 *
 */
public class OAuthStateClaims {
  /**
   * organizationId is null when the request carried neither an organizationId nor an organization
   * token.
   */
  private boolean signUp;
  private String organizationId;
  
  /**
   * @return true if the access attempt is for sign up.
   */
  public boolean isSignUp() {
    return signUp;
  }
  
  /**
   * @return The organzation ID.
   */
  public String getOrganizationId() {
    return organizationId;
  }
  
  /**
   * Constructor.
   * 
   * @param signUp true if the access attempt is for sign up.
   * @param organizationId The organization ID.
   */
  public OAuthStateClaims(boolean signUp, String organizationId) {
    super();
    this.signUp = signUp;
    this.organizationId = organizationId;
  }
  
  /* 
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Used only for logging and debugging.
    return "OAuthStateClaimsInfo(isSignUp=" + this.isSignUp() + ", organizationId=" + this.getOrganizationId()
        + ")";
  }
  
}
