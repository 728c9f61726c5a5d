package com.valtevik.webhelp.feedback.security.oauth;

import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.security.oauth2.resource.AuthoritiesExtractor;
import org.springframework.security.core.GrantedAuthority;

import com.valtevik.webhelp.feedback.security.OAuthConfigurationException;

/**
 * Interface that allows to extract {@link GrantedAuthority}s from user data obtained from an OAuth
 * Identity Provider, in the context of an organization ID.
 */
public interface OAuthAuthoritiesExtractor extends AuthoritiesExtractor {

  @Override
  default List<GrantedAuthority> extractAuthorities(Map<String, Object> map) {
    // The organization-less contract always fails loudly, so every caller must use
    // extractAuthoritiesForOrganization. Implementations therefore only need to provide that
    // method.
    throw new OAuthConfigurationException("Unsupported operation: " +
        "an organization ID is required to authenticate the user");
  }

  /**
   * Extracts a list of authorities for a given user in the context of an organization.
   * @param organizationId An organization ID.
   * @param map The user's authentication data.
   * @return A list of authorities.
   */
  List<GrantedAuthority> extractAuthoritiesForOrganization(String organizationId, Map<String, Object> map);
}
