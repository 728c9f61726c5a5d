package com.valtevik.webhelp.feedback.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

/**
 * Load properties file before application context is loaded
 *
 */
public class FeedbackContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

  @Override
  public void initialize(ConfigurableApplicationContext applicationContext) {
    try {
      // Search for the feedback.home config property.
      String feedbackHome = resolveFeedbackHome(applicationContext);

      // Load server-specific properties and apply them as system properties.
      Properties properties = loadPropertiesFile(applicationContext, serverPropertiesFile);
      // Copies server file values into System properties before the remaining checks run.
      applySystemProperties(properties);

      Object locations = null;
      // Joins the config directory with exactly one slash. For example, "/opt/fb" and "/opt/fb/"
      // both give "/opt/fb/config/". checkConfigFilesExist appends file names directly onto it.
      if (!feedbackHome.endsWith("/")) {
        locations = feedbackHome + "/config/";
      } else {
        locations = feedbackHome + "config/";
      }
      checkConfigFilesExist((String) locations);

      // mail.properties
      validateMailProperties(applicationContext);

      // oauth.properties
      validateOauthProperties(applicationContext);

      // recaptcha.properties
      validateRecaptchaProperties(applicationContext);

      // application.properties
      validateApplicationProperties(applicationContext);

      // ldap.properties
      validateLdapProperties(applicationContext);
      
      // Load text search related properties
      Properties textSearchProperties = loadPropertiesFile(applicationContext, textSearchPropertiesFile);
      // The text search file is not in requiredConfigFiles. When it is absent it loads as empty,
      // "enabled" is not "true", and validation passes.
      validateTextSearchProperties(applicationContext, textSearchProperties);
      // Added last, so any other source defining the same key wins over the text search file.
      addPropertySource(applicationContext, textSearchPropertyName, textSearchProperties, false);

      // Determine HTTP and SSL configuration for the application server.
      String httpPort = applicationContext.getEnvironment().getProperty("http.port");
      String httpsPort = applicationContext.getEnvironment().getProperty("https.port");
      String sslEnabled = applicationContext.getEnvironment().getProperty("server.ssl.enabled");

      // If any of the above are not defined, try loading from the server properties.
      if (httpPort == null || httpsPort == null || sslEnabled == null) {
        httpPort = properties.getProperty("http.port");
        httpsPort = properties.getProperty("https.port");
        sslEnabled = properties.getProperty("server.ssl.enabled");
      }
      
      // Throws while sslEnabled is null, so it is non-null from here on. That matters below,
      // because Properties.setProperty rejects a null value.
      checkSslKeyStore(applicationContext, feedbackHome, properties, sslEnabled);
      
      // If http port is missing, use HTTP port 8080 by default.
      if (StringUtils.isEmpty(httpPort)) {
        // Covers both a missing and an empty value.
        httpPort = "8080";
      }

      // If server SSL is enabled the application is reachable on the HTTPS port
      String serverPort = httpPort;
      // Exact, case-sensitive match, so "TRUE" or "yes" leaves the server on plain HTTP.
      if (trueValue.equals(sslEnabled)) {
        serverPort = httpsPort;
        log.info("SSL property 'server.ssl.enabled' is enabled.");
      } else {
        log.info("SSL property 'server.ssl.enabled' is disabled.");
      }
      
      // Throw exception if server port is null
      if (serverPort == null) {
        String errorMsg = "Property 'https.port' is missing from feedback-server.properties.";
        log.error(errorMsg);
        throw new ConfigurationException(errorMsg);
      }
      // Collect the server port, HTTP port and SSL flag as properties.
      Properties applicationServerProperties = new Properties();
      log.info("Set server port: {}", serverPort);
      applicationServerProperties.setProperty("server.port", serverPort );
      applicationServerProperties.setProperty("http.port", httpPort);
      applicationServerProperties.setProperty("server.ssl.enabled", sslEnabled);
      
      // Set the maximum number of file parts allowed in a request.
      String maxPartCount = properties.getProperty("server.tomcat.max-part-count");
      // Read only from the server file; the environment is not consulted for this key.
      if(null != maxPartCount) {
        applicationServerProperties.setProperty("server.tomcat.max-part-count", maxPartCount);
      }

      if(log.isInfoEnabled()) {
        log.info(MessageFormat.format("Port: {0}",serverPort));
      }
      
      // Add set server properties as the first property source in the environment
      addPropertySource(applicationContext, "server", applicationServerProperties, true);
      // Add distribution type as the first property source.
      registerDistributionProperties(applicationContext);

    } catch (IOException ioException) {
      // Only IOException is wrapped. ConfigurationException is unchecked and reaches the caller
      // unchanged.
      throw new ApplicationContextException("Invalid server properties.", ioException);
    }
  }

  /**
   * Register application distribution type and additional properties.
   * 
   * @param applicationContext The application context.
   * 
   * @throws IOException If an IO Error occurs
   */
  private static void registerDistributionProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    Properties feedbackAppConfiguration = new Properties();
    // getActiveProfiles lists only explicitly activated profiles, not the default ones.
    List<String> activeProfiles = Arrays.asList(applicationContext.getEnvironment().getActiveProfiles());
    // By default the application is deployed on premises.
    String type = DeploymentProfile.ENTERPRISE.getValue();
    // If the cloud profile is found activate the cloud profile.
    if (activeProfiles.contains(DeploymentProfile.CLOUD.getValue())) {
      type = DeploymentProfile.CLOUD.getValue();
    }
    
    // Set application distribution type to be read by other components. 
    feedbackAppConfiguration.setProperty("feedback.application.distribution.type", type);
    // Place these properties at the start of the environment properties.
    applicationContext.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource(feedbackAppName, feedbackAppConfiguration));
    
    // If on cloud, read cloud-specific properties and place them at the first position.
    if(type.equals(DeploymentProfile.CLOUD.getValue())) {
      // A missing cloud file yields empty properties, which are still registered.
      Properties cloudProperties = loadCloudProperties(applicationContext);

      // Added after feedback-app, so cloud file keys take precedence over everything, including
      // feedback.application.distribution.type.
      applicationContext.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource(cloudAppName, cloudProperties));
    }
  }

  /**
   * Read properties and apply them as system properties.
   * 
   * @param properties Properties to be processed.
   */
  private static void applySystemProperties(Properties properties) {
    // Only names listed in ConfigProperty are copied; other keys in the server file stay out of
    // System properties.
    for (ConfigProperty configProperty : ConfigProperty.values()) {
      String propertyName = configProperty.getName();
      String value = properties.getProperty(propertyName);
      
      // Empty values are skipped, so they never clear a value passed with -D. Non-empty values
      // overwrite it.
      if (value != null && !value.isEmpty()) {
        System.setProperty(propertyName, value);
      }
    }
  }

  private static final String textSearchPropertyName = "feedback.text.search";
  private static final Logger log = LoggerFactory.getLogger(FeedbackContextInitializer.class);
  private static final String cloudPropertiesFile = "application-cloud.properties";
  private static final String serverPropertiesFile = "feedback-server.properties";
  private static final String databasePropertiesFile = "feedback-database.properties";
  private static final String applicationPropertiesFile = "feedback-application.properties";
  private static final String oauthPropertiesFile = "feedback-oauth.properties";
  private static final String recaptchaPropertiesFile = "feedback-recaptcha.properties";
  private static final String feedbackAppName = "feedback-app";
  private static final String cloudAppName = "application-cloud";
  private static final String homePropertiesFile = "feedback-home.properties";
  private static final String mailPropertiesFile = "feedback-mail.properties";
  private static final String ldapPropertiesFile = "feedback-ldap.properties";
  private static final String textSearchPropertiesFile = "feedback-text-search.properties";
  private static final String pageviewsAlarmThresholdsKey = "organization.pageviews.alarm.thresholds";
  /**
   * Resolved through the environment, so it depends on feedback.home having been resolved by
   * resolveFeedbackHome.
   */
  private static final String configLocationPattern = "file:${feedback.home}/config/";
  private static final String trueValue = "true";
  private static final String feedbackHomeKey = "feedback.home";
  /**
   * Checked in this order. The text search, cloud and home files are not required.
   */
  private static final List<String> requiredConfigFiles = new ArrayList<>(
      Arrays.asList(applicationPropertiesFile, databasePropertiesFile, oauthPropertiesFile,
          recaptchaPropertiesFile, serverPropertiesFile, mailPropertiesFile, ldapPropertiesFile));

  /**
   * Iterate through the configuration files needed by the application and
   * throw an exception if one of them is missing.
   * 
   * @param configLocation The configuration directory
   * 
   */
  private static void checkConfigFilesExist(String configLocation) {
    // Stops at the first missing file, so only one is reported per start.
    for (String configFile : requiredConfigFiles) {
      // isFile rejects a directory bearing the file's name. A relative configLocation resolves
      // against the working directory.
      if (!new File(configLocation + configFile).isFile()) {

        // Doubled quotes are MessageFormat's literal apostrophe. Each {0} prefix ends with a space
        // so it joins the sentence.
        String mainErrorMessage = "{0}Configuration file ''{1}'' is missing from ''{2}''. For more details, consult the User Guide.";
        String optionalDatabaseMessage = null;
        String errorMessage = switch (configFile) {
        case applicationPropertiesFile -> {
          optionalDatabaseMessage = "Could not read properties for Feedback instance. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        case databasePropertiesFile -> {
          optionalDatabaseMessage = "Could not connect to the database. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        case mailPropertiesFile -> {
          optionalDatabaseMessage = "The e-mail server could not be configured. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        case serverPropertiesFile -> {
          optionalDatabaseMessage = "Could not read properties for the Feedback server configuration. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        case recaptchaPropertiesFile -> {
          optionalDatabaseMessage = "Could not read the properties for Google reCAPTCHA. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        case oauthPropertiesFile -> {
          optionalDatabaseMessage = "Could not read the properties for OAuth client details. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        case ldapPropertiesFile -> {
          optionalDatabaseMessage = "Could not read the properties for LDAP configuration. ";
          yield MessageFormat.format(mainErrorMessage, optionalDatabaseMessage, configFile, configLocation);
        }
        // Reached only by a file added to requiredConfigFiles without its own case.
        default -> MessageFormat.format(mainErrorMessage, "", configFile, configLocation);
        };

        throw new ConfigurationException(errorMessage);
      }
    }
  }

  /**
   * Verify if all ldap properties are correctly set
   * 
   * @param applicationContext The application context.
   * 
   * @throws IOException If an IO Error occurs
   * 
   */
  private static void validateLdapProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    // Read the ldap properties file
    Properties ldapProperties = new Properties();
    Resource resource = applicationContext
        .getResource(applicationContext.getEnvironment().resolvePlaceholders(configLocationPattern + ldapPropertiesFile));
    // A missing or unreadable file leaves the properties empty, which reads as LDAP disabled.
    if (resource.exists() && resource.isReadable()) {
      try (InputStream inputStream = resource.getInputStream()) {
        ldapProperties.load(inputStream);
      }
    }

    // Only the exact value "true" enables the checks below.
    if (trueValue.equals(ldapProperties.getProperty("feedback.ldap.enabled"))) {
      // isBlank treats null and "" as blank but accepts whitespace-only values.
      if (isBlank(ldapProperties.getProperty("feedback.ldap.serverUrl"))) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''feedback.ldap.serverUrl'' is empty is missing from {0}.",
                ldapPropertiesFile));
      }

      if (isBlank(ldapProperties.getProperty("feedback.ldap.userSearchFilter"))) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''feedback.ldap.userSearchFilter'' is empty is missing from {0}.",
                ldapPropertiesFile));
      }
      if (isBlank(ldapProperties.getProperty("feedback.ldap.emailAttribute"))) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''feedback.ldap.emailAttribute'' is empty is missing from {0}.",
                ldapPropertiesFile));
      }
      if (isBlank(ldapProperties.getProperty("feedback.ldap.nameAttribute"))) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''feedback.ldap.nameAttribute'' is empty is missing from {0}.",
                ldapPropertiesFile));
      }
      // The password is required only when an admin DN is given.
      if (!isBlank(ldapProperties.getProperty("feedback.ldap.admin.dn")) && 
         isBlank(ldapProperties.getProperty("feedback.ldap.admin.password")) ) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''feedback.ldap.admin.password'' is empty is missing from {0}.",
                ldapPropertiesFile));
      }
    }
  }
  
  /**
   * True for null or "", false for " ".
   */
  private static boolean isBlank(String value) {
    return !Optional.ofNullable(value).filter(s -> !s.isEmpty()).isPresent();
  }

  /**
   * Verify if application server hostname property is set
   * 
   * @param applicationContext The application context.
   * 
   * @throws IOException If an IO Error occurs
   * 
   */
  private static void validateApplicationProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    // Read the application properties file
    Properties applicationProperties = new Properties();
    Resource resource = applicationContext.getResource(applicationContext.getEnvironment()
        .resolvePlaceholders(configLocationPattern + applicationPropertiesFile));
    if (resource.exists() && resource.isReadable()) {
      try (InputStream inputStream = resource.getInputStream()) {
        applicationProperties.load(inputStream);
      }
    }

    // Verify property
    if (applicationProperties.getProperty("feedback.server.host.url") == null) {
      throw new ConfigurationException(
          MessageFormat.format("Property ''feedback.server.host.url'' is missing from {0}.",
              applicationPropertiesFile));
    }
  }

  /**
   * Verify if all the recaptcha properties are present if recaptcha is enabled
   * 
   * @param applicationContext The application context.
   * 
   * @throws IOException If an IO Error occurs
   * 
   */
  private static void validateRecaptchaProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    // Read the recaptcha properties file
    Properties recaptchaProperties = new Properties();
    Resource resource = applicationContext.getResource(applicationContext.getEnvironment()
        .resolvePlaceholders(configLocationPattern + recaptchaPropertiesFile));
    if (resource.exists() && resource.isReadable()) {
      try (InputStream inputStream = resource.getInputStream()) {
        recaptchaProperties.load(inputStream);
      }
    }

    // Verify properties
    if (trueValue.equals(recaptchaProperties.getProperty("google.recaptcha.enabled"))) {
      // Null checks only, so a present but empty key or secret passes.
      if (recaptchaProperties.getProperty("google.recaptcha.key.site") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''google.recaptcha.key.site'' is missing from {0}.",
                recaptchaPropertiesFile));
      }
      if (recaptchaProperties.getProperty("google.recaptcha.key.secret") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''google.recaptcha.key.secret'' is missing from {0}.",
                recaptchaPropertiesFile));
      }
    }
  }

  /**
   * Verify if all text search properties are present if text search is enabled.
   * 
   * @param applicationContext The application context.
   * @param textSearchProperties The text search related properties. 
   * 
   * @throws IOException If an IO error occurs.
   */
  private static void validateTextSearchProperties(ConfigurableApplicationContext applicationContext, Properties textSearchProperties) throws IOException {
    // Verify properties
    if (trueValue.equals(textSearchProperties.getProperty("feedback.text.search.enabled"))) {
      // Unlike the other validators, this rejects empty values as well as missing ones.
      Optional.ofNullable(textSearchProperties.getProperty("feedback.text.search.serverUrl"))
          .filter(value -> !value.isEmpty())
          .orElseThrow(() -> new ConfigurationException(
              MessageFormat.format("Property ''feedback.text.search.serverUrl'' is missing from {0} or is set to empty value.",
                  textSearchPropertiesFile)));
      Optional.ofNullable(textSearchProperties.getProperty("feedback.text.search.indexingIgnoredElements"))
        .filter(value -> !value.isEmpty())
        .orElseThrow(() -> new ConfigurationException(
            MessageFormat.format("Property ''feedback.text.search.indexingIgnoredElements'' is missing from {0} or is set to empty value.",
                textSearchPropertiesFile)));
    }
  }
  
  /**
   * Verify if all oauth properties are present if oauth is enabled
   * 
   * @param applicationContext The application context.
   * 
   * @throws IOException If an IO Error occurs
   * 
   */
  private static void validateOauthProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    // Read the oauth properties file
    Properties oauthProperties = new Properties();
    Resource resource = applicationContext.getResource(applicationContext.getEnvironment()
        .resolvePlaceholders(configLocationPattern + oauthPropertiesFile));
    if (resource.exists() && resource.isReadable()) {
      try (InputStream inputStream = resource.getInputStream()) {
        oauthProperties.load(inputStream);
      }
    }

    // Verify properties
    if (trueValue.equals(oauthProperties.getProperty("oauth.facebook.enabled"))) {
      // Each provider is checked independently, and only when its own enabled flag is exactly
      // "true".
      if (oauthProperties.getProperty("oauth.facebook.client.clientId") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''oauth.facebook.client.clientId'' is missing from {0}.",
                oauthPropertiesFile));
      }
      if (oauthProperties.getProperty("oauth.facebook.client.clientSecret") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''oauth.facebook.client.clientSecret'' is missing from {0}.",
                oauthPropertiesFile));
      }
    }
    if (trueValue.equals(oauthProperties.getProperty("oauth.google.enabled"))) {
      if (oauthProperties.getProperty("oauth.google.client.clientId") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''oauth.google.client.clientId'' is missing from {0}.",
                oauthPropertiesFile));
      }
      if (oauthProperties.getProperty("oauth.google.client.clientSecret") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''oauth.google.client.clientSecret'' is missing from {0}.",
                oauthPropertiesFile));
      }
    }

    if (trueValue.equals(oauthProperties.getProperty("oauth.generic.enabled"))) {
      if (oauthProperties.getProperty("oauth.generic.client.clientId") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''oauth.generic.client.clientId'' is missing from {0}.",
                oauthPropertiesFile));
      }
      if (oauthProperties.getProperty("oauth.generic.client.clientSecret") == null) {
        throw new ConfigurationException(
            MessageFormat.format("Property ''oauth.generic.client.clientSecret'' is missing from {0}.",
                oauthPropertiesFile));
      }
    }
  }

  /**
   * Verify if certain mail properties are set
   * 
   * @param applicationContext The application context.
   * 
   * @throws IOException If an IO Error occurs
   * 
   */
  private static void validateMailProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    // Read mail properties file
    Properties mailProperties = new Properties();
    Resource resource = applicationContext
        .getResource(applicationContext.getEnvironment().resolvePlaceholders(configLocationPattern + mailPropertiesFile));
    if (resource.exists() && resource.isReadable()) {
      try (InputStream inputStream = resource.getInputStream()) {
        mailProperties.load(inputStream);
      }
    }

    // Verify properties
    if (mailProperties.getProperty("spring.mail.host") == null) {
      throw new ConfigurationException(
          MessageFormat.format("Property ''spring.mail.host'' is missing from {0}.",
              mailPropertiesFile));
    }

    if (mailProperties.getProperty("spring.mail.port") == null) {
      throw new ConfigurationException(
          MessageFormat.format("Property ''spring.mail.port'' is missing from {0}.",
              mailPropertiesFile));
    }

    if (mailProperties.getProperty("feedback.email.sender") == null) {
      throw new ConfigurationException(
          MessageFormat.format("Property ''feedback.email.sender'' is missing from {0}.",
              mailPropertiesFile));
    }

    // Read the application properties file
    Properties applicationProperties = new Properties();
    // The application file is read again because the support address lives there, not in the mail
    // file.
    resource = applicationContext.getResource(applicationContext.getEnvironment()
        .resolvePlaceholders(configLocationPattern + applicationPropertiesFile));
    if (resource.exists() && resource.isReadable()) {
      try (InputStream inputStream = resource.getInputStream()) {
        applicationProperties.load(inputStream);
      }
    }

    // A missing address reaches isValidEmail as null and fails, giving the same error as an
    // invalid one.
    if (!isValidEmail(applicationProperties.getProperty("feedback.technical.support.email.address"))) {
      throw new ConfigurationException(
          MessageFormat.format("Property ''feedback.technical.support.email.address'' is missing from {0} or is invalid.",
              applicationPropertiesFile));
    }
  }

  /**
   * Check if a given e-mail is valid
   * 
   * @param email An e-mail address
   * 
   * @return true if it is valid, false otherwise
   * 
   */
  private static boolean isValidEmail(String email) {
    // Regex to check valid email address.
    String regex = "^(?=.{1,64}@)[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*@" + "[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*" + "(\\.[A-Za-z]{2,})$";

    // Return true if email matched the ReGex
    if (email == null) {
      return false;
    } else
      return Pattern.compile(regex).matcher(email).matches();
  }

  /**
   * Read the Feedback home directory property, add it to the Spring context
   * 
   * @param applicationContext The application context.
   * 
   * @return the feedback.home property
   * 
   * @throws IOException If an IO Error occurs
   * 
   * @throws HomeDirectoryException When the feedback.home directory does not
   *                                exist
   */

  private static String resolveFeedbackHome(ConfigurableApplicationContext applicationContext) throws IOException {
    // A value from any environment source (system property, environment variable or command-line
    // argument) is used as is, without the directory check below.
    String home = applicationContext.getEnvironment().getProperty(feedbackHomeKey);
    // The working directory serves both as the fallback home and as the base for
    // feedback-home.properties.
    String actualLocation = Paths.get("").toAbsolutePath().toString();

    if (home != null && !home.isEmpty()) {
      if (log.isInfoEnabled()) {
        log.info(MessageFormat.format("Home: {0}", home));
      }
    } else {
      // The file name is relative, so it is read from the working directory.
      Properties homeProperties = loadHomeProperties(applicationContext);

      String propertyValue = homeProperties.getProperty(feedbackHomeKey);

      if (propertyValue != null && !propertyValue.isEmpty()) {
        if(log.isInfoEnabled()) {
          log.info(MessageFormat.format("Home: {0}",propertyValue));
        }
      } else {
        // Replaces the loaded properties, so any other keys in the home file are dropped. Only
        // feedback.home = working directory is published.
        homeProperties = new Properties();
        homeProperties.setProperty(feedbackHomeKey, actualLocation);
      }
      // Added first so ${feedback.home} placeholders resolve to this value. Later addFirst calls
      // push it down the order.
      applicationContext.getEnvironment().getPropertySources()
          .addFirst(new PropertiesPropertySource("feedback.home.props", homeProperties));
      home = homeProperties.getProperty(feedbackHomeKey);
      File feedbackHome = new File(home);
  
      // Checked only when the home came from the file or the working directory.
      if (!feedbackHome.isDirectory()) {
        throw new HomeDirectoryException(
            MessageFormat.format(
                "The directory ''{0}'' specified by the 'feedback.home' property does not exist.", home));
      }
    }
    if(log.isInfoEnabled()) {
      log.info(MessageFormat.format("Installation directory: {0}",actualLocation));
    }

    return home;
  }
  
  /**
   * Validate the server Key store properties.
   * 
   * @param applicationContext The application context.
   * @param feedbackHome       Feedback home directory.
   * @param serverProperties   Server properties.
   * @param sslEnabled         Flag to know if SSL is enabled.
   */
  private static void checkSslKeyStore(ConfigurableApplicationContext applicationContext, String feedbackHome, Properties serverProperties, String sslEnabled) {
    // When SSL is enabled the key store properties are mandatory.
    String keyStore = applicationContext.getEnvironment().getProperty("server.ssl.key-store");

    // Each SSL property falls back to the server file on its own, unlike the port trio in
    // initialize.
    if (keyStore == null) {
      keyStore = serverProperties.getProperty("server.ssl.key-store");
    }

    String password = applicationContext.getEnvironment().getProperty("server.ssl.key-store-password");

    if (password == null) {
      password = serverProperties.getProperty("server.ssl.key-store-password");
    }

    // server.ssl.enabled must be defined even when SSL is not wanted; "false" satisfies it. Paths
    // in these messages use backslashes on every platform.
    if (sslEnabled == null) {
      String errorMsg = MessageFormat.format("Property ''server.ssl.enabled'' is missing from {0}\\config\\feedback-server.properties.",
          feedbackHome);
      throw new ConfigurationException(errorMsg);
    }

    // Neither value is checked unless SSL is exactly "true". The key store is checked before the
    // password, so only the first missing one is reported.
    if ((keyStore == null || keyStore.isEmpty()) && trueValue.equals(sslEnabled)) {
      String errorMsg = MessageFormat.format("Property ''server.ssl.key-store'' is missing from {0}\\config\\feedback-server.properties.",
          feedbackHome);
      throw new ConfigurationException(errorMsg);
    } else if ((password == null || password.isEmpty()) && trueValue.equals(sslEnabled)) {
      String errorMsg = MessageFormat.format("Property ''server.ssl.key-store-password'' is missing from {0}\\config\\feedback-server.properties.",
          feedbackHome);
      throw new ConfigurationException(errorMsg);
    }
  }

  /**
   * Load the properties file holding the feedback.home property
   * 
   * @param applicationContext The application context.
   * 
   * @return the loaded properties
   * 
   * @throws IOException If an IO Error occurs
   *
   */
  private static Properties loadHomeProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    Properties properties = new Properties();

    // The name has no placeholders, so it resolves to a path relative to the working directory.
    String resource = applicationContext.getEnvironment().resolvePlaceholders("file:" + homePropertiesFile);
    log.info("Feedback home properties file: {}", resource);

    Resource homePropertiesResource = applicationContext.getResource(resource);

    if (homePropertiesResource.exists() && homePropertiesResource.isReadable()) {
      try (InputStream inputStream = homePropertiesResource.getInputStream()) {
        properties.load(inputStream);
      }
    } else {
      // Only logged; the caller then falls back to the working directory.
      log.error("Cannot find 'feedback-home.properties' properties file.");
    }
    return properties;
  }

  /**
   * Add cloud specific properties
   * 
   * @param applicationContext The application context.
   * 
   * @return the loaded properties
   * 
   * @throws IOException If an IO Error occurs
   *
   */
  @SuppressWarnings("deprecation")
  private static Properties loadCloudProperties(ConfigurableApplicationContext applicationContext) throws IOException {
    Properties properties = new Properties();

    String resource = applicationContext.getEnvironment()
        .resolvePlaceholders("file:${feedback.home}/config/" + cloudPropertiesFile);
    log.info("Application cloud properties file: {}", resource);

    Resource cloudPropertiesResource = applicationContext.getResource(resource);

    if (cloudPropertiesResource.exists() && cloudPropertiesResource.isReadable()) {
      try (InputStream inputStream = cloudPropertiesResource.getInputStream()) {
        properties.load(inputStream);
      }

      String pageviews = properties.getProperty(pageviewsAlarmThresholdsKey);

      // A missing threshold only warns and does not stop startup.
      if (pageviews == null) {
        log.warn(MessageFormat.format("Property ''{0}'' is missing from {1}.", pageviewsAlarmThresholdsKey, cloudPropertiesFile));
      }
    } else {
      // A missing file is only logged; the empty result is still registered as a source.
      log.error(MessageFormat.format("Cannot find ''{0}'' properties file.", cloudPropertiesFile));
    }
    return properties;
  }

  /**
   * Load the properties file from the feedback.home location, expand properties
   * 
   * @param applicationContext The application context.
   * @param fileName           The properties file name
   * 
   * @return the loaded properties
   * 
   * @throws IOException If an IO Error occurs
   *
   */
  @SuppressWarnings("deprecation")
  private static Properties loadPropertiesFile(ConfigurableApplicationContext applicationContext, String fileName)
      throws IOException {
    Properties properties = new Properties();

    // An unresolvable ${feedback.home} stays in the path as is, and the file is then reported
    // missing.
    String resource = applicationContext.getEnvironment().resolvePlaceholders("file:${feedback.home}/config/" + fileName);
    log.info("Loading properties file: {}", resource);

    Resource propertiesResource = applicationContext.getResource(resource);

    if (propertiesResource.exists() && propertiesResource.isReadable()) {
      Properties tmpProperties = new Properties();
      try (InputStream inputStream = propertiesResource.getInputStream()) {
        tmpProperties.load(inputStream);
      }

      ConfigurableEnvironment env = applicationContext.getEnvironment();

      for (String propertyName : tmpProperties.stringPropertyNames()) {
        String propertyValue = tmpProperties.getProperty(propertyName);

        // Values may reference environment properties. For example,
        // "${feedback.home}/keystore.p12" with home "/opt/fb" becomes "/opt/fb/keystore.p12". Only
        // sources registered before this call are visible, and unresolvable placeholders stay
        // literal.
        String expandedValue = env.resolvePlaceholders(propertyValue);
        if (log.isDebugEnabled()) {
          // Values are not logged, they may hold passwords.
          log.debug("Expanded property: \"{}\"", propertyName);
        }

        properties.setProperty(propertyName, expandedValue);
      }
    } else {
      // A missing file yields empty properties rather than an error. The server file is loaded
      // before checkConfigFilesExist runs, so its absence is first only logged here and then
      // rejected there.
      log.error("Cannot find {} properties file.", fileName);
    }
    return properties;
  }

  /**
   * Adding property file to the spring environment and make it a priority based
   * of a boolean value.
   * 
   * @param applicationContext The application context.
   * @param name               name of the property file
   * @param properties         The properties file
   * @param priority           Flag set for the priority of property file
   * 
   * 
   */
  private static void addPropertySource(ConfigurableApplicationContext applicationContext, String name, Properties properties, boolean priority) {
    MutablePropertySources propertySources = applicationContext.getEnvironment().getPropertySources();
    // true gives the source highest precedence, false the lowest.
    if (priority)
      propertySources.addFirst(new PropertiesPropertySource(name, properties));
    else
      propertySources.addLast(new PropertiesPropertySource(name, properties));
  }

}
