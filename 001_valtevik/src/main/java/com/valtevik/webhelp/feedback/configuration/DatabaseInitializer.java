/*
 * Builds the database connection properties and passes them, with the environment, to
 * databaseSetup. The URL, type, user name and password come either from the environment, when
 * 'feedback.datasource.url' is set there, or from 'feedback-database.properties' in the config
 * folder under 'feedback.home'. Four keys are then required, and the MySQL driver class must be
 * loadable when the type is "mysql". An IOException while reading is only logged, so initialize
 * returns normally and configure is not called.
 */
package com.valtevik.webhelp.feedback.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

import com.valtevik.feedback.database.config.DatabaseConfigurationLoader;
import com.valtevik.feedback.database.config.DatabaseConfigurer;

/**
 * Executes operations required to configure the database.
 */
public class DatabaseInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
  /**
   * Logger for logging. 
   */
  private static final Logger logger = LoggerFactory.getLogger(DatabaseInitializer.class);
  /**
   * Database setup. 
   */
  private DatabaseConfigurer databaseSetup = new DatabaseConfigurationLoader();
  /**
   * Message used when a required property is missing.
   */
  private static final String MISSING_PROPERTY_MESSAGE = "Property ''{0}'' is missing from {1}";
  
  @Override
  public void initialize(final ConfigurableApplicationContext applicationContext) {
    if(logger.isInfoEnabled()) {
      logger.info("Initializing the database");
    }
    try {
      // Get database properties.
      final Properties dbProps = loadDatabaseProperties(applicationContext);
      
      // Create the database.
      databaseSetup.configure(applicationContext.getEnvironment(), dbProps);
    } catch (IOException e) {
      if(logger.isErrorEnabled()) {
        logger.error("Failed to initialize the database.", e);
      }
    }
  }

  
  /**
   * <p>
   * Load the database properties from the running Spring application context.
   * </p>
   * 
   * @param applicationContext The running context.
   * 
   * @return The database properties.
   * 
   * @throws IOException
   */
  Properties loadDatabaseProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
    // 'feedback.home' must already be resolvable here; Spring's resolvePlaceholders leaves an
    // unresolved placeholder in the text unchanged.
    final ConfigurableEnvironment env = applicationContext.getEnvironment();

    // check if there is credential in system env
    String datasourceUrl = env.getProperty("feedback.datasource.url");

    Properties props = new Properties();
    // Used only as the location named in error messages, in both branches, even when the values
    // came from the environment.
    String databasePropFile = env
        .resolvePlaceholders("${feedback.home}\\config\\feedback-database.properties");
    // An environment URL takes priority: the file is then not read at all, so type, user name and
    // password must also come from the environment.
    if (StringUtils.isEmpty(datasourceUrl)) {
      String databasePropLocation = env.resolvePlaceholders("file:${feedback.home}/config/feedback-database.properties");
      
      logger.info("Database properties file: {}", databasePropLocation);
      Resource resource = applicationContext.getResource(databasePropLocation);
      if (resource.exists() && resource.isReadable()) {
        try (InputStream in = resource.getInputStream()) {
          props.load(in);
        }
        for (String pName : props.stringPropertyNames()) {
          // Each value's placeholders are resolved against the environment, so a value
          // "${DB_PASS}" becomes the DB_PASS property if one is defined.
          props.setProperty(pName, env.resolvePlaceholders(props.getProperty(pName)));
        }
      } else {
        // A missing or unreadable file leaves props empty, so the URL check below throws.
        logger.error("Cannot find 'feedback-database.properties' properties file.");
      }
    } else {
      props = new Properties();
      props.put("feedback.datasource.url", datasourceUrl);
      // The optional keys are copied only when present, because Properties, being a Hashtable,
      // rejects null values.
      String datasourceType = env.getProperty("feedback.database.type");
      if (datasourceType != null) {
        props.put("feedback.database.type", datasourceType);
      }
      String datasourceDatabaseName = env.getProperty("feedback.datasource.database");
      if (datasourceDatabaseName != null) {
        props.put("feedback.datasource.database", datasourceDatabaseName);
      }
      String datasourceUser = env.getProperty("feedback.datasource.username");
      if (datasourceUser != null) {
        props.put("feedback.datasource.username", datasourceUser);
      }
      String datasourcePass = env.getProperty("feedback.datasource.password");
      if (datasourcePass != null) {
        props.put("feedback.datasource.password", datasourcePass);
      }
    }
    
    // Check the properties.
    
    if(props.getProperty("feedback.datasource.url") == null) {
      // Checks run in a fixed order (URL, type, user name, password), and only the first missing
      // key is reported.
      throw new ConfigurationException2(
          MessageFormat.format(
          MISSING_PROPERTY_MESSAGE, 
          "feedback.datasource.url",
          databasePropFile));
    }
    
    if(props.getProperty("feedback.database.type") == null) {
      throw new ConfigurationException2(
          MessageFormat.format(
          MISSING_PROPERTY_MESSAGE, 
          "feedback.database.type",
          databasePropFile));
    }
    
    if(props.getProperty("feedback.datasource.username") == null) {
      throw new ConfigurationException2(
          MessageFormat.format(
          MISSING_PROPERTY_MESSAGE, 
          "feedback.datasource.username",
          databasePropFile));
    }
    
    // Only absence is rejected; an empty password passes.
    if(props.getProperty("feedback.datasource.password") == null) {
      throw new ConfigurationException2(
          MessageFormat.format(
          MISSING_PROPERTY_MESSAGE, 
          "feedback.datasource.password",
          databasePropFile));
    }

    // Check the driver used for MySQL.
    if("mysql".equals(props.getProperty("feedback.database.type"))) {
      // The comparison is exact and case-sensitive, so "MySQL" skips this check.
      String sqlException = 
          "The MySQL database connector is missing. Please refer to the \'How to Set Up the Database\' procedure in the User Guide.";
      try {
        // Loads the class only to confirm the connector is on the classpath;
        // ClassNotFoundException is rethrown with this message and the original cause.
        Class.forName ("com.mysql.cj.jdbc.Driver");
      } catch (ClassNotFoundException e) {
        throw new ConfigurationException2(sqlException, e);
      } 
    }
    
    return props;
  }
}
