/*
 * Adds the LDAP authentication provider to the AuthenticationManagerBuilder, but only when the
 * LDAP properties enable it. Each configure call builds a context source from the server URL and
 * optional admin credentials. It then builds a BindAuthenticator that finds users through an
 * LdapUserSearch over the configured base and filter, and pairs it with the
 * OrganizationUserDetailsService, which loads user details.
 */
package com.valtevik.webhelp.feedback.security.ldap;

import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetailsService;

import java.util.Optional;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;

/**
 * Authentication manager configurer that adds the LDAP authentication provider.
 */
public final class LdapSecurityConfigurer 
extends SecurityConfigurerAdapter<AuthenticationManager, AuthenticationManagerBuilder> {
  
	private LdapProperties properties;
	private OrganizationUserDetailsService userDetailsService;

  @Override
  public void configure(AuthenticationManagerBuilder auth) throws Exception {
    // When LDAP is disabled no provider is registered, and the builder is left unchanged.
    if (properties.isEnabled()) {
      auth.authenticationProvider(createAuthenticationProvider());
    }
  }

  private LdapAuthenticationProvider createAuthenticationProvider() {
    DefaultSpringSecurityContextSource contextSource = createContextSource();

    // Authenticates by binding to the directory as the located user with the submitted password.
    BindAuthenticator bindAuthenticator = new BindAuthenticator(contextSource);
    
    String searchFilter = properties.getUserSearchFilter();
    // A missing search base becomes an empty string; the filter is passed on as configured.
    String searchBase = Optional.ofNullable(properties.getUserSearchBase()).orElse("");
    LdapUserSearch userSearch = new LdapUserSearch(searchBase, searchFilter, contextSource);
    // The user search is how the bind authenticator finds the user's DN, since no DN patterns are
    // set.
    bindAuthenticator.setUserSearch(userSearch);

    return new LdapAuthenticationProvider(userDetailsService, bindAuthenticator);
  }

  private DefaultSpringSecurityContextSource createContextSource() {
	  // URL could be like ldap://host:port
    DefaultSpringSecurityContextSource contextSource = 
        new DefaultSpringSecurityContextSource(properties.getServerUrl());
    
    // An absent admin block or an empty DN yields null, so no manager credentials are set on the
    // context source.
    String userDn = Optional.ofNullable(properties.getAdmin())
    		.map(LdapAdminProperties::getDn)
    		.filter(s -> !s.isEmpty())
        .orElse(null);
    if (userDn != null) {
      contextSource.setUserDn(userDn);
      // Once a DN is given, a password is mandatory; a missing or empty one stops configuration
      // with IllegalStateException.
      String password = Optional.ofNullable(properties.getAdmin()).map(LdapAdminProperties::getPassword)
    		  .filter(s -> !s.isEmpty())
    		  .orElseThrow(() -> new IllegalStateException("managerPassword is required if managerDn is supplied"));
      contextSource.setPassword(password);
    }
    // The context source is not a container-managed bean here, so its initialization must be
    // triggered by hand before use.
    contextSource.afterPropertiesSet();
    return contextSource;
  }

  
  /**
   * Constructor.
   * 
   * @param properties The LDAP properties.
   * @param userDetailsService User details source.
   */
  public LdapSecurityConfigurer(
		  LdapProperties properties,
		  OrganizationUserDetailsService userDetailsService) {
    this.properties = properties;
    this.userDetailsService = userDetailsService;
  }
}
