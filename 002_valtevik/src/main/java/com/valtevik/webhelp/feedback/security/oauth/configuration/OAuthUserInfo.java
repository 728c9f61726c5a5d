/*
 * Holds a provider's user info URI and its claim settings.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import lombok.Data;

@Data
public class OAuthUserInfo {

  private String uri; 
  private OAuthUserInfoClaims claims;
}
