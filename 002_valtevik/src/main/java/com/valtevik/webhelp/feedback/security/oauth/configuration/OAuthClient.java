/*
 * Holds one OAuth client's settings, and getScopeList turns the single scope string into a list. A
 * scope with a space after trimming is split on runs of whitespace, so " openid email " gives
 * [openid, email]. Otherwise it is split on commas and each item is trimmed, so "openid,profile"
 * gives [openid, profile]. Blank items are dropped, so "   " gives an empty list.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class OAuthClient {

  private String clientId;
  private String clientSecret;
  private String accessTokenUri;
  private String issuerUri;
  private String jwksUri;
  private String userAuthorizationUri;
  private String scope;
  
  /**
   * @return The scope list if set or empty list otherwise.
   */
  public List<String> getScopeList() {
    if (scope != null && !scope.isEmpty()) {
      String toProcess = scope.trim();
      
      List<String> scopeList;
      if (toProcess.contains(" ")) {
        scopeList = Arrays.stream(toProcess.split("\\s+"))
            .filter(elem -> !elem.isEmpty())
            .collect(Collectors.toList());  
      } else {
        scopeList = Arrays.stream(toProcess.split(",")).map(String::trim)
            .filter(elem -> !elem.isEmpty())
            .collect(Collectors.toList());
      }
      return scopeList;
    }
    return Collections.emptyList();
  }
}
