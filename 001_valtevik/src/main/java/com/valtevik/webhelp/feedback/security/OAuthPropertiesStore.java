/*
 * Loads feedback-oauth.properties from the config folder under feedback.home and binds it, with no
 * prefix, into OAuthProperties entries keyed by l. The binder fills the map through setOAuth, and
 * callers read one entry with getOAuthProperties.
 */
package com.valtevik.webhelp.feedback.security;

import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Stores the OAuth properties of the supported resource servers.
 */
@Configuration
@PropertySource("file:${feedback.home}/config/feedback-oauth.properties")
@ConfigurationProperties()
@ToString
@EqualsAndHashCode
public class OAuthPropertiesStore {
  private Map<l, OAuthProperties> properties = new EnumMap<l, OAuthProperties>(l.class);
  
  public OAuthProperties getOAuthProperties(l key) {
    // Gives null when no entry was bound for the key.
    return properties.get(key);
  }
  
  public void setOAuth(Map<l, OAuthProperties> properties) {
    // The supplied map is stored as given, replacing the empty default.
    this.properties = properties;
  }
}
