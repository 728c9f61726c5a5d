/*
 * Registers the Spring LDAP context source as a bean named ldapContextSource, built from the
 * injected LDAP properties.
 */
package com.valtevik.webhelp.feedback.ldap;

import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.ldap.core.support.LdapContextSource;

@Configuration
public class LdapConfiguration {
 
  @Bean("ldapContextSource")
  public LdapContextSource ldapContextSource(LdapProperties ldapProperties) {
    LdapContextSource contextSource = new LdapContextSource();
    // Only the server URL from the properties is applied; every other context source setting keeps
    // its default.
    contextSource.setUrl(ldapProperties.getServerUrl());
    return contextSource;
  }
}
