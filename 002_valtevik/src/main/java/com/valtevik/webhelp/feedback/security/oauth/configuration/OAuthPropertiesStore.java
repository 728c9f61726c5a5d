/*
 * Loads per-provider OAuth settings from feedback-oauth.properties under the feedback.home
 * directory and answers lookups by provider. Spring binds the file through the setOAuth setter,
 * which replaces the empty EnumMap with the bound map keyed by provider. isOAuthProviderEnabled
 * returns false for a null provider, a provider with no entry, or an entry whose enabled flag is
 * unset.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@Configuration
@PropertySource(value = "file:${feedback.home}/config/feedback-oauth.properties")
@ConfigurationProperties
@ToString
@EqualsAndHashCode
public class OAuthPropertiesStore {

  private Map<OAuthProvider, OAuthProperties> properties = new EnumMap<>(OAuthProvider.class);

  public OAuthProperties getOAuthProperties(OAuthProvider provider) {
    // Returns null when the provider has no configured entry.
    return properties.get(provider);
  }
  
  public void setOAuth(Map<OAuthProvider, OAuthProperties> oAuth) {
    this.properties = oAuth;
  }
  
  public boolean isOAuthProviderEnabled(OAuthProvider providerId) {
    return Optional.ofNullable(providerId)
        .map(this::getOAuthProperties)
        .map(OAuthProperties::isEnabled)
        .orElse(false);
  }
}
