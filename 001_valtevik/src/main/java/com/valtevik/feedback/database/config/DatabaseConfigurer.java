package com.valtevik.feedback.database.config;

import java.util.Properties;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Database configuration contract.
 * 
 *
 */
public interface DatabaseConfigurer {

  /**
   * Configure database.
   * 
   * @param environment Allows access to environment configuration. Can add additional property sources.  
   * @param properties the database configuration properties.
   */
  void configure(ConfigurableEnvironment environment, Properties properties);
  
}
