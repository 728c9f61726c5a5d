/*
 * Per-provider user info settings: endpoint URI, ID-token flag and claims object.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import lombok.Data;

@Data
public class OAuthUserInfo {

	private String uri;

	private boolean useIdToken;

	private OAuthUserInfoClaims claims;

}
