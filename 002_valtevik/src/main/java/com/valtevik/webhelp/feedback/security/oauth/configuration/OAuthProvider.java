/*
 * Provider keys used by OAuthPropertiesStore to index per-provider settings.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

public enum OAuthProvider {
    FACEBOOK,
    GOOGLE,
    GENERIC;
}
