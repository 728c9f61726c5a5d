/*
 * Holds one OAuth authorization-code client definition together with its resource server settings;
 * Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.valtevik.webhelp.feedback.security;

import lombok.Data;

import org.springframework.boot.autoconfigure.security.oauth2.resource.ResourceServerProperties;
import org.springframework.security.oauth2.client.token.grant.code.AuthorizationCodeResourceDetails;

@Data
public class OAuthProperties {
  private AuthorizationCodeResourceDetails client;
  private ResourceServerProperties resource;
}
