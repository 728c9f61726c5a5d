/*
 * Turns database properties into an active Spring profile and a property source. The type value is
 * mapped through DatabaseType.fromName to PostgreSQL or MySQL. The matching factory copies the
 * loaded properties and adds that database's driver and dialect class entries. The resulting
 * profile name is activated in the environment, and its properties are registered as the first
 * property source. A missing or unsupported type stops the process with
 * DatabaseConfigurationException before the environment is changed.
 */
package com.valtevik.feedback.database.config;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Responsible with database configuration loading.
 * 
 *
 */
public class DatabaseConfigurationLoader implements DatabaseConfigurer {
  
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DatabaseConfigurationLoader.class);

  /**
   * Configure database connection.
   * 
   * @param environment the environment
   * @param properties the database properties read from db configuration file.
   */
  @Override
  public void configure(ConfigurableEnvironment environment, Properties properties) {
    String property = properties.getProperty(DatabaseConstants.DATABASE_TYPE_PROPERTY);
    if (property == null) {
      LOG.error("No database type found. Add the database in feedback-database.properties.");
      // A missing type fails here, before fromName is called or any profile is built.
      throw new DatabaseConfigurationException("No database type found. Add the database in feedback-database.properties.");
    } else {
      LOG.debug("Database type property: {}", property);
    }

    DatabaseProfile profile = null;
    // Matching ignores case: "postgres" or "postgresql" give POSTGRES, and "mysql" gives MYSQL.
    // Anything else, such as "MariaDB", gives NOT_SUPPORTED and falls to the throwing else branch.
    DatabaseType databaseType = DatabaseType.fromName(property);
    LOG.debug("Database type : {}", databaseType);
    
    if (databaseType == DatabaseType.POSTGRES) {
      LOG.debug("Use PostgreSQL configuration.");
      profile = createPostgresProfile(properties);
    } else if (databaseType == DatabaseType.MYSQL) {
      LOG.debug("Use MySQL configuration.");
      profile = createMySqlProfile(properties);
    } else {
      LOG.error("The {} is not supported.", databaseType);
      throw new DatabaseConfigurationException("Database type not supported.");
    }

    // The profile cannot be null here, because every branch that does not assign it throws.
    environment.addActiveProfile(profile.getProfileName());
    PropertySource<?> configuredProperties = new PropertiesPropertySource("feedback", profile.getProperties());
    // addFirst gives these entries precedence over every property source already in the
    // environment.
    environment.getPropertySources().addFirst(configuredProperties);
  }

  /**
   * Create the MySQL profile.
   * 
   * @param loadedProperties the properties loaded from database configuration file.
   * @return the MySQL profile.
   */
  private static DatabaseProfile createMySqlProfile(Map<Object, Object> loadedProperties) {
    Properties mysqlProfileProperties = new Properties();
    // The loaded entries are copied first, so the driver and dialect values put afterwards replace
    // any same-named keys from the file.
    mysqlProfileProperties.putAll(loadedProperties);
    mysqlProfileProperties.put("feedback.database.driver.class", DatabaseConstants.MYSQL_DRIVER_CLASS);
    mysqlProfileProperties.put("feedback.hibernate.dialect.class", DatabaseConstants.MYSQL_DIALECT_CLASS);
    return new DatabaseProfile("mysql", mysqlProfileProperties);
  }

  /**
   * Create the PostgreSQL profile.
   * 
   * @param loadedProperties the properties loaded from database configuration file.
   * @return the PostgreSQL profile.
   */
  private static DatabaseProfile createPostgresProfile(Map<Object, Object> loadedProperties) {
    Properties postgresProfileProperties = new Properties();
    // The order matters in the same way as for MySQL: the fixed PostgreSQL driver and dialect
    // entries overwrite any file values with those keys.
    postgresProfileProperties.putAll(loadedProperties);
    postgresProfileProperties.put("feedback.database.driver.class", DatabaseConstants.POSTGRES_DRIVER_CLASS);
    postgresProfileProperties.put("feedback.hibernate.dialect.class", DatabaseConstants.POSTGRES_DIALECT_CLASS);
    return new DatabaseProfile("postgres", postgresProfileProperties);
  }
}
