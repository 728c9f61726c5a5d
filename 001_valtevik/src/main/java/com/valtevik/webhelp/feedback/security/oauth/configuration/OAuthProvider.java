/*
 * Providers that key the per-provider OAuth settings in the properties store.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

public enum OAuthProvider {

	FACEBOOK,

	GOOGLE,

	GITHUB,

	GENERIC

}
