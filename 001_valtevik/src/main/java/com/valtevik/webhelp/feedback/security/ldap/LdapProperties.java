package com.valtevik.webhelp.feedback.security.ldap;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Stores configuration properties for the LDAP features.
 * 
 *
 */
@Configuration
@PropertySource({ "file:${feedback.home}/config/feedback-ldap.properties" })
@ConfigurationProperties(prefix = "feedback.ldap")
@Getter
@Setter
@ToString
public class LdapProperties {
  
  /**
   * True when ldap is enabled.
   */
  private boolean enabled;
  
  /**
   * True if user registration is enabled.
   */
  private boolean userRegistrationEnabled;

  /**
   * LDAP server URL.
   */
  private String serverUrl;

  /**
   * The LDAP search filter used to search for the user (when logging in).
   */
  private String userSearchFilter;

  /**
   * Base DN at which to start the user search. If it is null, the search starts from the base 
   * of the server URL.
   */
  private String userSearchBase;

  /**
   * The LDAP attribute where the user email is stored (e.g mail).
   */
  private String emailAttribute;

  /**
   * The LDAP attribute where the user name is stored (e.g displayName).
   */
  private String nameAttribute;
  
  /**
   * Properties for the admin user used to authenticate with the LDAP server.
   */
  private LdapAdminProperties admin;
}
