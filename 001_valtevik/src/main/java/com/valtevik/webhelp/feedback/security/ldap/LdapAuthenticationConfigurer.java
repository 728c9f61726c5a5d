/*
 * Registers an LDAP bind-authentication provider with the authentication manager builder, but only
 * when the LDAP properties enable it. The provider's authenticator binds through a context source
 * built from the server URL and optional admin credentials. Its user search uses the configured
 * filter and base. The organization service then turns each bound entry into user details.
 */
package com.valtevik.webhelp.feedback.security.ldap;

import java.util.Optional;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;

import com.valtevik.webhelp.feedback.security.organization.OrganizationService;

/**
 * Configure the LDAP authentication using the builders provided by Spring Security.
 * The LDAP authentication provider is registered only when LDAP is enabled.
 */
public final class LdapAuthenticationConfigurer
    extends SecurityConfigurerAdapter<AuthenticationManager, AuthenticationManagerBuilder> {
  
  private LdapProperties ldapProperties;
  private OrganizationService organizationService;

  @Override
  public void configure(AuthenticationManagerBuilder builder) throws Exception {
    // When LDAP is disabled, no provider is added and the builder is left unchanged.
    if (ldapProperties.isEnabled()) {
      builder.authenticationProvider(createAuthenticationProvider());
    }
  }

  /**
   * Create and configure an {@link LdapAuthenticationProvider} to be used for user authentication.
   * @return A configured authentication provider
   */
  private LdapAuthenticationProvider createAuthenticationProvider() {
    DefaultSpringSecurityContextSource contextSource = createContextSource();
    BindAuthenticator authenticator = new BindAuthenticator(contextSource);
    
    String searchFilter = ldapProperties.getUserSearchFilter();
    // A null search base becomes the empty string, so the search runs relative to the base DN in
    // the server URL.
    String searchBase = Optional.ofNullable(ldapProperties.getUserSearchBase())
        .orElse("");
    
    authenticator.setUserSearch(new LdapUserSearch(searchBase, searchFilter, contextSource));

    // The organization service is passed as the LdapUserLookup that builds user details from the
    // bound entry.
    return new LdapAuthenticationProvider(organizationService, authenticator);
  }

  /**
   * Build a {@link DefaultSpringSecurityContextSource} to be used for configuring the authenticator.
   * @return A configured {@link DefaultSpringSecurityContextSource}.
   */
  private DefaultSpringSecurityContextSource createContextSource() {
    DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(ldapProperties.getServerUrl());
    
    // An empty DN counts as absent, so a missing admin block, a null DN and an empty DN all leave
    // the context source without a user DN or password.
    String adminDn = Optional.ofNullable(ldapProperties.getAdmin())
        .map(LdapAdminProperties::getDn)
        .filter(dn -> !dn.isEmpty())
        .orElse(null);
    
    if (adminDn != null) {
      contextSource.setUserDn(adminDn);
      // Once a DN is given, a null or empty password makes configure fail with
      // IllegalStateException.
      contextSource.setPassword(Optional.ofNullable(ldapProperties.getAdmin())
          .map(LdapAdminProperties::getPassword)
          .filter(pwd -> !pwd.isEmpty())
          .orElseThrow(() -> new IllegalStateException("managerPassword is required if managerDn is supplied")));
    }    
    // This runs after the credentials are set, so the context source initialises from its final
    // settings.
    contextSource.afterPropertiesSet();
    return contextSource;
  }
  
  public LdapAuthenticationConfigurer(LdapProperties ldapProperties, OrganizationService organizationService) {
    this.ldapProperties = ldapProperties;
    this.organizationService = organizationService;
  }
}
