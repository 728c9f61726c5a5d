package com.valtevik.webhelp.feedback.security.oauth.configuration;

import com.valtevik.webhelp.feedback.security.oauth.OAuthRedirectResourceDetails;

import java.util.Map;
import java.util.Optional;

import lombok.Data;

/**
 * Settings for one OAuth provider, bound from the provider's entry in OAuthPropertiesStore.
 */
@Data
public class OAuthProperties {

	private static final String USER_INFO_URI = "userInfoUri";

	private String name;

	private boolean enabled;

	private OAuthRedirectResourceDetails client;

	/**
	 * @deprecated use userInfo.uri instead.
	 */
	@Deprecated
	private String userInfoUri;

	private OAuthUserInfo userInfo;

	@Deprecated
	public void setResource(Map<String, String> resource) {
		// Only the userInfoUri key of the legacy resource map is kept; a null map or missing key
		// leaves the URI null.
		this.userInfoUri = Optional.ofNullable(resource).map(r -> r.get(USER_INFO_URI)).orElse(null);
	}

	/**
	 * Ensures backwards compatibility: when no user info is configured, builds one from the
	 * deprecated {@link #userInfoUri}.
	 */
	public void ensureBackwardsCompatibility() {
		// A configured userInfo always wins; the deprecated URI is used only when userInfo is
		// absent.
		if (userInfo == null && userInfoUri != null) {
			userInfo = new OAuthUserInfo();
			userInfo.setUri(userInfoUri);
		}
	}

}
