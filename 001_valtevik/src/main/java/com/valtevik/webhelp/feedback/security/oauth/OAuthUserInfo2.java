package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfoClaims;

import java.util.Map;
import java.util.Optional;

/**
 * Extracts claim values from the user data obtained from the OAuth Identity Provider
 * (the UserInfo data or the ID Token data).
 */
public class OAuthUserInfo2 {

  /**
   * Attributes obtained from the OAuth identity provider.
   */
  private Map<String, Object> attributes;
  
  /**
   * The names of the attributes corresponding to each claim that the application expects.
   */
  private OAuthUserInfoClaims claims;

  /**
   * The OAuth provider. Some attributes require special treatment based on the provider.
   */
  private OAuthProvider provider;

  /**
   * Create the OAuth information.
   * @param provider The OAuth provider (Google, Facebook etc).
   * @param attributes Data associated with the user's OAuth account.
   * @param claims The type of information that the application 
   * expects to extract from the attributes. This is used because
   * different providers might have different names for the attributes.
   */
  public OAuthUserInfo2(OAuthProvider provider, Map<String, Object> attributes, OAuthUserInfoClaims claims) {
    this.provider = provider;
    this.attributes = attributes;
    this.claims = claims;
  }
  
  /**
   * @param claimName Claim name
   * @return The value of the claim converted to a string or {@code null} if the claim is missing.
   */
  private String getClaim(String claimName) {
    // A missing claim or a null value gives null. Other values are converted with String.valueOf,
    // so a numeric claim 42 becomes "42".
    return Optional.ofNullable(attributes.get(claimName))
        .map(String::valueOf)
        .orElse(null);
  }

  /**
   * Since not all identities providers will provide an "id" claim, we will
   * fall back to the email.
   * @return The user ID.
   */
  public String getId() {
    // A null claims object, or a null configured claim name, falls back to the default field name.
    // If both the ID claim and the email are absent, the result is null.
    String fromClaim = getClaim(Optional.ofNullable(claims)
        .map(OAuthUserInfoClaims::getId)
        .orElse(UserInfoField.ID.getValue()));
    return Optional.ofNullable(fromClaim).orElse(getEmail());
  }

  /**
   * @return The user's name.
   */
  public String getName() {
    return getClaim(Optional.ofNullable(claims)
        .map(OAuthUserInfoClaims::getName)
        .orElse(UserInfoField.NAME.getValue()));
  }

  /**
   * @return The user's email address.
   */
  public String getEmail() {
    return getClaim(Optional.ofNullable(claims)
        .map(OAuthUserInfoClaims::getEmail)
        .orElse(UserInfoField.EMAIL.getValue()));
  }
  
  /**
   * @return The URL of the user's avatar if it has one. {@code Null} otherwise.
   */
  public String getAvatarUrl() {
    String avatarUrl = null;
    // Providers other than Google and Facebook never get an avatar URL.
    if (provider == OAuthProvider.GOOGLE) { 
      avatarUrl = getClaim(UserInfoField.AVATAR.getValue());
    } else if (provider == OAuthProvider.FACEBOOK) {      
      // The Facebook avatar is nested as avatar → "data" → "url". Only a missing "url" yields
      // null. A missing avatar or "data" entry throws NullPointerException.
      Object url = ((Map<?, ?>) ((Map<?, ?>) attributes.get(UserInfoField.AVATAR.getValue()))
          .get("data"))
          .get("url");
      avatarUrl = url != null ? String.valueOf(url) : null;
    }
    
    return avatarUrl;
  }
}
