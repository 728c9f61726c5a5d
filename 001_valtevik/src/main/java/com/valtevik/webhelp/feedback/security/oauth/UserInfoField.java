package com.valtevik.webhelp.feedback.security.oauth;

/**
 * Enum that contains the identifiers for the fields from the UserInfo.
 * 
 *
 */
public enum UserInfoField {
  ID("id"),
  NAME("name"),
  EMAIL("email"),
  /**
   * The avatar is read from the "picture" key.
   */
  AVATAR("picture");
   
  private String value;
   
  UserInfoField(String value) {
      this.value = value;
  }
  
  public String getValue() {
    return value;
  }
}
