package com.valtevik.webhelp.feedback.security.oauth;

/**
 * Possible OAuth user attributes.
 */
public enum OAuthUserAttribute {
  /**
   * User unique identifier.
   */
  ID("id"),
  
  /**
   * User name.
   */
  NAME("name"),
  
  /**
   * User email.
   */
  EMAIL("email"),
  
  /**
   * User avatar.
   */
  AVATAR("picture"); 

  /**
   * The attribute key.
   */
  private String key;
  
  /**
   * Constructor.
   * 
   * @param key The attribute key.
   */
  OAuthUserAttribute(String key) {
    // These keys are defaults; claims configured for a provider take precedence for ID, NAME and
    // EMAIL.
    this.key = key;
  }
  
  /**
   * @return The attribute key.
   */
  public String getKey() {
    return key;
  }
}
