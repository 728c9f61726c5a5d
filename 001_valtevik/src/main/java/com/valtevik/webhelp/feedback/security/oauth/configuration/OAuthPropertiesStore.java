/*
 * Holds per-provider OAuth settings read from the feedback-oauth.properties file under
 * feedback.home, answers lookups and enabled checks, and after binding turns each entry's
 * deprecated user info URI into a user info object.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import jakarta.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Configuration
@PropertySource("file:${feedback.home}/config/feedback-oauth.properties")
@ConfigurationProperties
public class OAuthPropertiesStore {

	private Map<OAuthProvider, OAuthProperties> properties = new EnumMap<>(OAuthProvider.class);

	public OAuthProperties getOAuthProperties(OAuthProvider provider) {
		return properties.get(provider);
	}

	public void setOAuth(Map<OAuthProvider, OAuthProperties> properties) {
		this.properties = properties;
	}

	/**
	 * A null provider, or one with no entry in the map, gives false rather than throwing.
	 */
	public boolean isOAuthProviderEnabled(OAuthProvider provider) {
		return Optional.ofNullable(provider)
				.map(this::getOAuthProperties)
				.map(OAuthProperties::isEnabled)
				.orElse(false);
	}

	/**
	 * Runs once binding has set the map, so every bound entry is upgraded before it is used.
	 */
	@PostConstruct
	public void ensureBackwardsCompatibility() {
		properties
				.entrySet().stream()
				.map(Map.Entry::getValue)
				.forEach(OAuthProperties::ensureBackwardsCompatibility);
	}

}
