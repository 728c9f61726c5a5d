/*
 * Enables Spring method security and supplies it with a custom expression handler bean. Spring
 * injects the five dependencies by type and passes them unchanged to
 * FeedbackSecurityExpressionHandler, so its constructor order must match this argument list.
 */
package com.valtevik.webhelp.feedback.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;

import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.AccessChecker;
import com.valtevik.webhelp.feedback.security.FeedbackSecurityExpressionHandler;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.version.VersionService;

@EnableMethodSecurity
@Configuration
public class MethodSecurityConfig {
  
  /**
   * Exposed as the MethodSecurityExpressionHandler bean, so method security annotations are
   * evaluated through it rather than through the default handler.
   */
  @Bean
  public MethodSecurityExpressionHandler methodSecurityExpressionHandler(final AccessChecker accessChecker,
      Environment env, OrganizationService organizations, TokenManager tokenManager, VersionService versionService) {
    return new FeedbackSecurityExpressionHandler(accessChecker, env,  organizations, tokenManager, versionService);
  }
}
