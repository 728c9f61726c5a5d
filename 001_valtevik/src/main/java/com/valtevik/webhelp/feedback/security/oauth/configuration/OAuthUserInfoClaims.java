/*
 * Holds id, name and email claim strings; outside code must use the no-argument constructor and
 * setters.
 */
package com.valtevik.webhelp.feedback.security.oauth.configuration;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class OAuthUserInfoClaims {

	private String id;

	private String name;

	private String email;

}
