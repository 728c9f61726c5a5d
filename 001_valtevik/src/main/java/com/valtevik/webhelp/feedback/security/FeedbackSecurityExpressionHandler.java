package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.function.Supplier;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.env.Environment;
import org.springframework.expression.EvaluationContext;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;

/**
 * Method expression parser that directs the spring expressions to 
 * {@link FeedbackMethodSecurityExpressionRoot}.
 */
public class FeedbackSecurityExpressionHandler extends DefaultMethodSecurityExpressionHandler  {

  /**
   * Class used to resolve different type of authentications
   */
  private AuthenticationTrustResolver trustResolver = new AuthenticationTrustResolverImpl();
  
  /**
   * Service related to method security
   */
  private AccessChecker methodSecurityService;

  /**
   * Spring env.
   */
  private Environment environment;
  
  /**
   * Organization service.
   */
  private OrganizationService organizationService;
  
  /**
   * Encryption service.
   */
  private TokenManager encryptionService;
  
  /**
   * The version service.
   */
  private VersionService versionService;

  /**
   * Constructor.
   * 
   * @param methodSecurityService For method security.
   * @param environment Spring env.
   * @param organizationService Organization service.
   * @param encryptionService Encryption service for validating tokens.
   * @param versionService The version service.
   */
  public FeedbackSecurityExpressionHandler(
      AccessChecker methodSecurityService, Environment environment, 
      OrganizationService organizationService, 
      TokenManager encryptionService,
      VersionService versionService) {
    this.methodSecurityService = methodSecurityService;
    this.environment = environment;
    this.organizationService = organizationService;
    this.encryptionService = encryptionService;
    this.versionService = versionService;
  }

  /**
   * Builds a new root for each secured method call, so the services wired here are reachable from
   * the expressions in the security annotations.
   */
  /**
   * Spring Security 6 evaluates with a supplied authentication and its own root; this hands the
   * evaluation to the root built below.
   */
  @Override
  public EvaluationContext createEvaluationContext(Supplier<Authentication> authentication, MethodInvocation mi) {
    return createEvaluationContext(authentication.get(), mi);
  }

  @Override
  protected MethodSecurityExpressionOperations createSecurityExpressionRoot(
      Authentication authentication, MethodInvocation invocation) {
    FeedbackMethodSecurityExpressionRoot root = 
        new FeedbackMethodSecurityExpressionRoot(authentication, environment);
    // The permission evaluator and role hierarchy are taken from the base handler, so
    // hasPermission and role checks follow whatever was configured on it.
    root.setPermissionEvaluator(getPermissionEvaluator());
    // Used by the root for isAnonymous, isRememberMe and isFullyAuthenticated checks.
    root.setTrustResolver(trustResolver);
    root.setMethodSecurityService(methodSecurityService);
    root.setOrganizationService(organizationService);
    root.setRoleHierarchy(getRoleHierarchy());
    // The token service lets expressions validate encoded tokens during the security check itself.
    root.setEncryptionService(encryptionService);
    root.setVersionService(versionService);
    return root;
  }
}
