package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfoClaims;

import java.util.Map;
import java.util.Optional;

/**
 * Resolves common OAuth attributes from provider-specific OAuth user info response.
 */
public class OAuthUserAttributes {

  // Attributes returned by the OAuth provider
  private Map<String, Object> attributes;
  
  // OAuth user info claims configuration
  private OAuthUserInfoClaims claims;
  
  // OAuth provider
  private OAuthProvider provider;

  
  /**
   * Constructor.
   * 
   * @param provider OAuth provider.
   * @param attributes Attributes returned by the OAuth provider.
   * @param claims OAuth user info claims configuration.
   */
  public OAuthUserAttributes(OAuthProvider provider, Map<String, Object> attributes, OAuthUserInfoClaims claims) {
    this.provider = provider;
    this.attributes = attributes;
    this.claims = claims;
  }

  private String getAttribute(String attribute) {
    // Non-string values such as numeric ids become text through String.valueOf; a missing key
    // gives null.
    return Optional.ofNullable(attributes.get(attribute))
        .map(String::valueOf)
        .orElse(null);
  }

  /**
   * @return The unique user identifier configured for the provider.
   */
  public String getId() {
    // A configured id claim overrides the default "id" key. If that attribute is absent, the email
    // is used as the id, so the result can still be null.
    return Optional.ofNullable(
        getAttribute(
            Optional.ofNullable(claims)
              .map(OAuthUserInfoClaims::getId)
              .orElse(OAuthUserAttribute.ID.getKey())))
        .orElse(getEmail());
  }
  
  /**
   * @return The user name configured for the provider.
   */
  public String getName() {
    return getAttribute(
        Optional.ofNullable(claims)
          .map(OAuthUserInfoClaims::getName)
          .orElse(OAuthUserAttribute.NAME.getKey()));
  }

  /**
   * @return The user email configured for the provider.
   */
  public String getEmail() {
    return getAttribute(
        Optional.ofNullable(claims)
          .map(OAuthUserInfoClaims::getEmail)
          .orElse(OAuthUserAttribute.EMAIL.getKey()));
  }
  
  /**
   * @return The user avatar.
   */
  public String getAvatarUrl() {
    String avatarUrl = null;
    // Only Google and Facebook supply an avatar; every other provider gets null.
    if (provider == OAuthProvider.GOOGLE) {
      avatarUrl = getAttribute(OAuthUserAttribute.AVATAR.getKey());
    } else if (provider == OAuthProvider.FACEBOOK) {
      @SuppressWarnings("unchecked")
      Map<String, Object> avatar = (Map<String, Object>) attributes.get(OAuthUserAttribute.AVATAR.getKey());
      // Facebook nests the picture URL under picture, then data, then url.
      var url = ((Map<String, Object>) avatar.get("data")).get("url");
      avatarUrl = url != null ? String.valueOf(url) : null;
    }
    return avatarUrl;
  }
}
