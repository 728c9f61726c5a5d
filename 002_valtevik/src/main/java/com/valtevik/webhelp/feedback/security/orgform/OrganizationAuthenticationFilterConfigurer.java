/*
 * Installs OrganizationAuthenticationFilter into an HttpSecurity chain through Spring Security's
 * form-login style configurer. The filter is created with the shared TokenManager, and its login
 * processing URL matcher accepts only POST, in line with the filter's own method check.
 */
package com.valtevik.webhelp.feedback.security.orgform;

import com.valtevik.webhelp.feedback.token.TokenManager;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractAuthenticationFilterConfigurer;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public final class OrganizationAuthenticationFilterConfigurer extends AbstractAuthenticationFilterConfigurer<HttpSecurity, OrganizationAuthenticationFilterConfigurer, OrganizationAuthenticationFilter> {

  public OrganizationAuthenticationFilterConfigurer(TokenManager tokenDecoder) {
    // No default login processing URL is passed, so it has to be set through the configurer.
    super(new OrganizationAuthenticationFilter(tokenDecoder), null);
  }

  @Override
  protected RequestMatcher createLoginProcessingUrlMatcher(String loginProcessingUrl) {
    // Restricts processing to POST, so other methods on that path never reach the filter.
    return new AntPathRequestMatcher(loginProcessingUrl, "POST");
  }

}
