/*
 * Reads the database type from the given properties, picks the matching Spring profile, and adds
 * it to the environment along with a property source that holds the driver and Hibernate dialect
 * class names. Only PostgreSQL and MySQL are accepted; a missing type property or any other type
 * stops configuration with a DatabaseConfigurationException. The new property source is put first,
 * so its values take precedence over sources added earlier.
 */
package com.valtevik.feedback.database.dbtype;

import static com.valtevik.feedback.database.dbtype.DatabaseConstants.DATABASE_TYPE_PROPERTY;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.MYSQL_DIALECT_CLASS;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.MYSQL_DRIVER_CLASS;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.POSTGRES_DIALECT_CLASS;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.POSTGRES_DRIVER_CLASS;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * Sets the Spring profile corresponding to the database type found in the
 * feedback-database.properties file.
 */
public class DatabaseEnvironmentPostProcessor  implements DatabaseConfigurer{

  private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseEnvironmentPostProcessor.class);
  
  @Override
  public void configureDatabase(ConfigurableEnvironment environment, Properties databaseProperties) {
    String databaseTypeProperty = databaseProperties.getProperty(DATABASE_TYPE_PROPERTY);
    // A missing type is rejected before fromName is called, so the error points to the properties
    // file rather than reporting an unsupported type.
    if (databaseTypeProperty == null) {
      LOGGER.error("No database type found. Add the database in feedback-database.properties.");
      throw new DatabaseConfigurationException("No database type found. Add the database in feedback-database.properties.");
    }
    LOGGER.debug("Database type property: {}", databaseTypeProperty);
    
    DatabaseProfile databaseProfile = null;
    DatabaseType databaseType = DatabaseType.fromName(databaseTypeProperty);
    LOGGER.debug("Database type : {}", databaseType);

    if (databaseType == DatabaseType.POSTGRES) {
      // Use PostgreSQL configuration.
      LOGGER.debug("Use PostgreSQL configuration.");
      databaseProfile = createPostgresProfile(databaseProperties);
    } else if (databaseType == DatabaseType.MYSQL) {
      // Use MySQL configuration.
      LOGGER.debug("Use MySQL configuration.");
      databaseProfile = createMySqlProfile(databaseProperties);
    } else {
      // Database type not supported.
      LOGGER.error("The {} is not supported.", databaseType);
      // Every type other than the two handled ends here, including NOT_SUPPORTED, so
      // databaseProfile is never null below.
      throw new DatabaseConfigurationException("Database type not supported.");
    }

    // The profile name, "mysql" or "postgres", activates the Flyway configuration class that
    // carries the same @Profile.
    environment.addActiveProfile(databaseProfile.getName());
    // addFirst gives these properties the highest precedence; the driver and dialect keys are the
    // ones DataSourceConfiguration reads through @Value.
    environment.getPropertySources().addFirst(new PropertiesPropertySource("feedback", databaseProfile.getProperties()));
  }

  private static DatabaseProfile createMySqlProfile(Map<Object, Object> databaseProperties) {
    Properties properties = new Properties();
    // Copying all given properties first keeps the datasource url, username and password in the
    // new source; the two puts then replace any driver or dialect class set in the file.
    properties.putAll(databaseProperties);
    properties.put("feedback.database.driver.class", MYSQL_DRIVER_CLASS);
    properties.put("feedback.hibernate.dialect.class", MYSQL_DIALECT_CLASS);
    return new DatabaseProfile("mysql", properties);
  }

  private static DatabaseProfile createPostgresProfile(Map<Object, Object> databaseProperties) {
    Properties properties = new Properties();
    properties.putAll(databaseProperties);
    // Same steps as the MySQL case with the PostgreSQL driver and dialect; the profile name must
    // match FlywayConfigurationPostgres.
    properties.put("feedback.database.driver.class", POSTGRES_DRIVER_CLASS);
    properties.put("feedback.hibernate.dialect.class", POSTGRES_DIALECT_CLASS);
    return new DatabaseProfile("postgres", properties);
  }
}
