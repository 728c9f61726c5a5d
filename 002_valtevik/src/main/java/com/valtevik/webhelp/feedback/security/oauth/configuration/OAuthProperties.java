/*
 * Groups one provider's display name, enabled flag, client settings and user info.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import lombok.Data;

@Data
public class OAuthProperties {
 
  private String name;

  private boolean enabled;

  private OAuthClient client;

  private OAuthUserInfo userInfo;
}
