/*
 * Turns on Spring Security's pre/post method annotations and replaces the default expression
 * handler. Expressions in those annotations are then evaluated by a
 * FeedbackSecurityExpressionHandler, built from the four injected services and the Spring
 * environment.
 */
package com.valtevik.webhelp.feedback.configuration;

import com.valtevik.webhelp.feedback.security.FeedbackSecurityExpressionHandler;
import com.valtevik.webhelp.feedback.security.MethodSecurityService;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.version.VersionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;

@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class MethodSecurityConfig extends GlobalMethodSecurityConfiguration {

  /**
   * These dependencies are injected by field before Spring asks for the handler, so they are all
   * set when createExpressionHandler runs.
   */
  @Autowired
  private MethodSecurityService authenticationService;
  @Autowired
  private Environment environment;
  @Autowired
  private OrganizationService organizationService;  
  @Autowired
  private TokenService subscriptionService;
  @Autowired
  private VersionService versionService;
  
  @Override
  protected MethodSecurityExpressionHandler createExpressionHandler() {
    // Arguments are passed by position, so the order must match the handler's constructor;
    // subscriptionService here is the TokenService.
    return new FeedbackSecurityExpressionHandler(authenticationService, environment, organizationService, subscriptionService, versionService);
  }
}
