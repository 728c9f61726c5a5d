/*
 * Plugs an OrganizationAuthenticationFilter into HttpSecurity. The inherited configurer logic
 * gives the filter its authentication manager and handlers, and any login processing URL set on it
 * is matched only for POST requests.
 */
package com.valtevik.webhelp.feedback.security.organization;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractAuthenticationFilterConfigurer;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

import com.valtevik.webhelp.feedback.token.TokenService;

public final class OrganizationLoginConfigurer extends AbstractAuthenticationFilterConfigurer<HttpSecurity, OrganizationLoginConfigurer, OrganizationAuthenticationFilter> {
  public OrganizationLoginConfigurer(TokenService tokenService) {
    // The filter receives its token service here, before the configurer installs it, and no
    // default processing URL is passed.
    super(new OrganizationAuthenticationFilter(tokenService), null);
  }

  @Override
  protected RequestMatcher createLoginProcessingUrlMatcher(String loginProcessingUrl) {
    return new AntPathRequestMatcher(loginProcessingUrl, "POST");
  }
}
