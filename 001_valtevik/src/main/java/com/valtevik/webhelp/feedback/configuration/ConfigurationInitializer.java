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
 * Executes operations required to load the server configuration.
 */
public class ConfigurationInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
  /**
   * Used as the name of the property source holding the text search settings, not as a property
   * key.
   */
  private static final String TEXT_SEARCH_FEATURE_KEY = "feedback.text.search";

  private static final Logger logger = LoggerFactory.getLogger(ConfigurationInitializer.class);
  
  /**
   * Lives in the config folder but is read only for the cloud profile, so it is not in
   * REQUIRED_PROPERTIES_FILES.
   */
  private static final String CLOUD_PROPERTIES_FILE = "application-cloud.properties";
  private static final String SERVER_PROPERTIES_FILE = "feedback-server.properties";
  private static final String DATABASE_PROPERTIES_FILE = "feedback-database.properties";
  private static final String APPLICATION_PROPERTIES_FILE = "feedback-application.properties";
  private static final String OAUTH_PROPERTIES_FILE = "feedback-oauth.properties";
  private static final String RECAPTCHA_PROPERTIES_FILE = "feedback-recaptcha.properties";
  private static final String APP_PROPERTY_SOURCE_NAME = "feedback-app";
  private static final String CLOUD_PROPERTY_SOURCE_NAME = "application-cloud";
  private static final String HOME_PROPERTIES_FILE = "feedback-home.properties";
  private static final String MAIL_PROPERTIES_FILE = "feedback-mail.properties";
  private static final String LDAP_PROPERTIES_FILE = "feedback-ldap.properties";
  /**
   * Not in REQUIRED_PROPERTIES_FILES: when the file is absent its properties load as empty and the
   * text search feature counts as disabled.
   */
  private static final String TEXT_SEARCH_PROPERTIES_FILE = "feedback-text-search.properties";
  
  private static final String ALARM_THRESHOLDS_KEY = "organization.pageviews.alarm.thresholds";
  /**
   * Resolved against the environment, so feedback.home must be available there before any config
   * file is read; resolveHomeDirectory ensures this when the property was not already set.
   */
  private static final String CONFIG_LOCATION_PREFIX = "file:${feedback.home}/config/";
  private static final String TRUE_VALUE = "true";
  
  private static final String HOME_PROPERTY_KEY = "feedback.home";
  
  /**
   * Checked in this order by checkConfigFilesExist, and only the first missing file is reported.
   */
  private static final List<String> REQUIRED_PROPERTIES_FILES = new ArrayList<>(
      Arrays.asList(
          APPLICATION_PROPERTIES_FILE, 
          DATABASE_PROPERTIES_FILE,
          OAUTH_PROPERTIES_FILE,
          RECAPTCHA_PROPERTIES_FILE,
          SERVER_PROPERTIES_FILE,
          MAIL_PROPERTIES_FILE,
          LDAP_PROPERTIES_FILE));

  
  
  /**
   * Order matters: the home directory is resolved first because every config path expands
   * ${feedback.home}, and sources added later with addFirst take precedence over earlier ones. An
   * IOException becomes an ApplicationContextException, which stops startup.
   */
  @Override
  public void initialize(final ConfigurableApplicationContext applicationContext) {
    try {
      // Read the home directory.
      final String homeDir = resolveHomeDirectory(applicationContext);

      // 1. Read the server properties.
      final Properties serverProperties = loadPropertiesFile(applicationContext, SERVER_PROPERTIES_FILE);
      
      // Only values from the server file are exported; proxy keys defined elsewhere in the
      // environment are not copied here.
      exportToSystemProperties(serverProperties);
      
      // Get the config directory.
      String configDir = null;
      // Example: '/opt/fb' and '/opt/fb/' both give '/opt/fb/config/'. The trailing slash added
      // below is needed because file names are appended directly.
      if (homeDir.endsWith("/")) {
        configDir = homeDir + "config";
      } else {
        configDir = homeDir + "/" + "config";
      }
      // Do the check for existing files in the config folder.
      configDir += "/";
      // Throws on the first missing required file, before the content checks below read those
      // files.
      checkConfigFilesExist(configDir);
      
      // These checks read the raw files without placeholder expansion, so a value such as ${X}
      // counts as present. Each throws on the first problem found.
      checkMailProperties(applicationContext);
      checkOAuthProperties(applicationContext);
      checkRecaptchaProperties(applicationContext);
      checkApplicationProperties(applicationContext);
      checkLdapProperties(applicationContext);

      // Unlike the checks above, this file is read with placeholders expanded, and its content
      // also becomes a property source.
      final Properties textSearchProperties = loadPropertiesFile(applicationContext, TEXT_SEARCH_PROPERTIES_FILE);
      checkTextSearchProperties(applicationContext, textSearchProperties);
      // Added last, so any other source defining the same keys takes precedence.
      addPropertySource(applicationContext, TEXT_SEARCH_FEATURE_KEY,  textSearchProperties, false);
      
      String httpPort = applicationContext.getEnvironment().getProperty("http.port");
      String httpsPort = applicationContext.getEnvironment().getProperty("https.port");
      String sslEnabled = applicationContext.getEnvironment().getProperty("server.ssl.enabled");
      // All-or-nothing fallback: if any of the three is missing from the environment, all three
      // come from the server file, replacing the values the environment did set.
      if(httpPort == null || httpsPort == null || sslEnabled == null) {
        httpPort = serverProperties.getProperty("http.port");
        httpsPort = serverProperties.getProperty("https.port");
        sslEnabled = serverProperties.getProperty("server.ssl.enabled");
      }      
      
      // Runs before the port defaulting. It throws when sslEnabled is null, which keeps the
      // setProperty call for server.ssl.enabled below from receiving null, which Properties
      // rejects.
      checkSslKeyStore(applicationContext, homeDir, serverProperties, sslEnabled);
      
      // An empty or missing HTTP port falls back to 8080; the HTTPS port has no default.
      if(StringUtils.isEmpty(httpPort)) {
        httpPort = "8080";
      }
      String serverPort = httpPort;
      // Only the exact lowercase string "true" enables SSL; "TRUE" or "yes" leave it disabled.
      if (TRUE_VALUE.equals(sslEnabled)) {
        serverPort = httpsPort;
        logger.info("SSL property 'server.ssl.enabled' is enabled.");
      } else {
        logger.info("SSL property 'server.ssl.enabled' is disabled.");
      }
      
      // None of them are set.
      if (serverPort == null) {
        String sslMissing = "Property 'https.port' is missing from " + SERVER_PROPERTIES_FILE + ".";
        logger.error(sslMissing);
        throw new ConfigurationException2(sslMissing);
      }

      final Properties p = new Properties();
      logger.info("Set server port: {}", serverPort);
      p.setProperty("server.port", serverPort);
      p.setProperty("http.port", httpPort);
      p.setProperty("server.ssl.enabled", sslEnabled);
      // The maximum number of file parts allowed in a request, read only from the server file.
      final String maxPartCount = serverProperties.getProperty("server.tomcat.max-part-count");
      if (maxPartCount != null) {
        p.setProperty("server.tomcat.max-part-count", maxPartCount);
      }
 
      if(logger.isInfoEnabled()) {
        logger.info(MessageFormat.format("Port: {0}", serverPort));
      }      
      // Added first, so these values override server.port, http.port and server.ssl.enabled from
      // other sources, except the sources configureDistributionType adds ahead of it.
      addPropertySource(applicationContext, "server", p, true);
      
      configureDistributionType(applicationContext);
    } catch (IOException e) {
      throw new ApplicationContextException("Invalid server properties.", e);
    }
  }

/**
 * <p>
 * Configures the distribution type of the application. If the application is run in cloud environment, 
 * then the "organization.pageviews.alarm.thresholds" property is loaded from a cloud configuration file.  
 * </p>
 * @param applicationContext
 * @throws IOException 
 */
private static void configureDistributionType(final ConfigurableApplicationContext applicationContext)
    throws IOException {
  final Properties appProps = new Properties();
  final List<String> activeProfiles = Arrays.asList(applicationContext.getEnvironment().getActiveProfiles());
  
  // Defaults to enterprise; only an active profile named exactly "cloud" switches it.
  String distributionType = DistributionType.ENTERPRISE.getValue();
  if(activeProfiles.contains(DistributionType.CLOUD.getValue())) {
    distributionType = DistributionType.CLOUD.getValue();
  }
  appProps.setProperty("feedback.application.distribution.type", distributionType);
  
  applicationContext.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource(APP_PROPERTY_SOURCE_NAME, appProps));
  
  // The cloud source is added after the application source, so it takes precedence over it and
  // over every earlier source. A missing cloud file still adds an empty source.
  if(distributionType.equals(DistributionType.CLOUD.getValue())) {
    Properties cloudProps = loadCloudProperties(applicationContext);
    applicationContext.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource(CLOUD_PROPERTY_SOURCE_NAME, cloudProps));
  }
}

  /**
   * <p>
   * Copies the proxy related properties to System properties so that Java can pick them up.
   * </p>
   * 
   * @param serverProperties The properties loaded from the 'feedback-server.properties' file.
   */
private static void exportToSystemProperties(final Properties serverProperties) {
  // Copy in the System properties the Java real proxy properties.
  ProxyProperty[] props = ProxyProperty.values();
  for (ProxyProperty prop : props) {
    final String key = prop.getValue();
    final String value = serverProperties.getProperty(key);
    // Empty values are skipped, so a blank entry in the file never clears an existing JVM proxy
    // setting.
    if (value != null && !value.isEmpty()) {
      System.setProperty(key, value);
    }
  }
}
  
  /**
   * <p>
   * Resolves the Feedback home directory.
   * </p>
   * 
   * @param applicationContext The application context.
   * 
   * @return The location of the Feedback home directory if any.
   * 
   * @throws IOException
   */
  private static String resolveHomeDirectory(final ConfigurableApplicationContext applicationContext) throws IOException {
    // Look for Feedback home in system properties.
    final String homeVar = applicationContext.getEnvironment().getProperty(HOME_PROPERTY_KEY);
    
    // Absolute form of the working directory, used as home when neither the environment nor
    // feedback-home.properties supplies one.
    final String instDir = Paths.get("").toAbsolutePath().toString();

    final String homeDir;
    // A home taken from the environment is used as given; only homes from the fallback paths below
    // are checked to be an existing directory.
    if (homeVar == null || homeVar.isEmpty()) {
      // No 'feedback.home' variable defined, look for it in "feedback-home.properties".
      Properties props = loadHomeProperties(applicationContext);
      final String homeLoc = props.getProperty(HOME_PROPERTY_KEY);
      if (homeLoc == null || homeLoc.isEmpty()) {
        // A fresh Properties object, so any other entries from feedback-home.properties are
        // dropped along with the empty home value.
        props = new Properties();
        // Default it to the installation folder of feedback.
        props.setProperty(HOME_PROPERTY_KEY, instDir);
      } else {
        if(logger.isInfoEnabled()) {
          logger.info(MessageFormat.format("Home: {0}", homeLoc));
        }
      }
      // Added first so that later placeholder resolution of ${feedback.home} sees this value.
      applicationContext.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("feedback.home.props", props));
      homeDir = props.getProperty(HOME_PROPERTY_KEY);
      
      // Check if the home directory exists.
      final File homeFile = new File(homeDir);
      if(!homeFile.isDirectory()) {
        throw new ConfigurationException2(
            MessageFormat.format(
                "The directory ''{0}'' specified by the 'feedback.home' property does not exist.",
                homeDir));
      }  
    } else {
      if(logger.isInfoEnabled()) {
        logger.info(MessageFormat.format("Home: {0}", homeVar));
      }
      homeDir = homeVar;
    }
    // Log the installation directory.
    if(logger.isInfoEnabled()) {
      logger.info(MessageFormat.format("Installation directory: {0}", instDir));
    }
    return homeDir;
  }

  
  /**
   * <p>
   * Check if SSL processing is enabled and the properties for the key store and key store password (server.ssl.key-store
   * and server.ssl.key-store-password) exists in the application context environment. These properties can be set either 
   * when creating the application context programmatically when creating it from the main class, or using .properties file.
   * </p>
   * 
   * @param applicationContext The application context.
   * 
   * @param homeDir The Feedback application home directory.
   * 
   * @param serverProperties The properties loaded from the 'feedback-server.properties' file.
   * 
   * @param sslEnabled The value of the 'server.ssl.enabled' property.
   * 
   * @throws ConfigurationException2 Missing key store features. 
   */
private static void checkSslKeyStore(
    final ConfigurableApplicationContext applicationContext,
    final String homeDir,
    final Properties serverProperties,
    final String sslEnabled) {
  // The environment wins over the server file. An empty string from the environment is kept and
  // does not fall back.
  String keyStore = applicationContext.getEnvironment().getProperty("server.ssl.key-store");
  if (keyStore == null) {
    keyStore = serverProperties.getProperty("server.ssl.key-store");
  }

  String keyStorePassword = applicationContext.getEnvironment().getProperty("server.ssl.key-store-password");
  if (keyStorePassword == null) {
    keyStorePassword = serverProperties.getProperty("server.ssl.key-store-password");
  }
  
  // checking if sslEnabled value is set
  if(sslEnabled == null) {
    String sslMissing = MessageFormat.format(
        "Property ''server.ssl.enabled'' is missing from {0}\\config\\" + SERVER_PROPERTIES_FILE + ".",
        homeDir);
    throw new ConfigurationException2(sslMissing);
  }
  // Key store and password are required only with SSL enabled. If both are missing, only the key
  // store is reported.
  if ((keyStore == null || keyStore.isEmpty()) && TRUE_VALUE.equals(sslEnabled)) {
    final String sslMissing = MessageFormat.format(
        "Property ''server.ssl.key-store'' is missing from {0}\\config\\" + SERVER_PROPERTIES_FILE + ".",
        homeDir);
    throw new ConfigurationException2(sslMissing);
  } else if ((keyStorePassword == null || keyStorePassword.isEmpty()) && TRUE_VALUE.equals(sslEnabled)) {
    final String sslMissing = MessageFormat.format(
        "Property ''server.ssl.key-store-password'' is missing from {0}\\config\\" + SERVER_PROPERTIES_FILE + ".",
        homeDir);
    throw new ConfigurationException2(sslMissing);
  }
}
  
  
/**
 * <p>
 * Checks if all configuration files exist.
 * </p>
 * 
 * @param configDir The 'config' directory in the respective Feedback installation folder.
 */
private static void checkConfigFilesExist(final String configDir) {
  String errorMessage;
  for(String propertiesFile : REQUIRED_PROPERTIES_FILES) {
    // MessageFormat turns each doubled quote into one, e.g. "The e-mail server could not be
    // configured. Configuration file 'feedback-mail.properties' is missing from '/opt/fb/config/'.
    // For more details, consult the User Guide."
    if(!new File(configDir + propertiesFile).isFile()) {
      String exceptionTemplate = "{0}Configuration file ''{1}'' is missing from ''{2}''. For more details, consult the User Guide.";
      switch (propertiesFile) {
      case SERVER_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "Could not read properties for the Feedback server configuration. ",
            propertiesFile,
            configDir);
        break;
      case OAUTH_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "Could not read the properties for OAuth client details. ",
            propertiesFile,
            configDir);
        break;
      case DATABASE_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "Could not connect to the database. ",
            propertiesFile,
            configDir);
        break;
      case APPLICATION_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "Could not read properties for Feedback instance. ",
            propertiesFile,
            configDir);
        break;
      case RECAPTCHA_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "Could not read the properties for Google reCAPTCHA. ",
            propertiesFile,
            configDir);
        break; 
      case MAIL_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "The e-mail server could not be configured. ",
            propertiesFile,
            configDir);
        break;
      case LDAP_PROPERTIES_FILE:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "Could not read the properties for LDAP configuration. ",
            propertiesFile,
            configDir);
        break;
      // Covers files added to the list without their own prefix; the message then starts directly
      // with the file sentence.
      default:
        errorMessage = MessageFormat.format(
            exceptionTemplate,
            "",
            propertiesFile,
            configDir);
      }
      throw new ConfigurationException2(errorMessage);
    }
  }
}

/**
 * <p>
 * Checks that LDAP properties are set if LDAP is enabled.
 * </p>
 * 
 * @param applicationContext Application context.
 * 
 * @throws IOException
 */
private static void checkLdapProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
  Properties props = new Properties();
  Resource resource = applicationContext
      .getResource(applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + LDAP_PROPERTIES_FILE));
  // An unreadable file leaves props empty, which makes LDAP count as disabled instead of failing.
  if (resource.exists() && resource.isReadable()) {
    try (InputStream in = resource.getInputStream()) {
      props.load(in);
    }
  }
  
  // Only the exact value "true" turns on these checks, and each lookup setting must be non-empty.
  if(TRUE_VALUE.equals(props.getProperty("feedback.ldap.enabled"))) {
    if (isNullOrEmpty(props.getProperty("feedback.ldap.serverUrl"))) {
      final String errorMessage = MessageFormat.format(
          "Property ''feedback.ldap.serverUrl'' is empty is missing from {0}.",
          LDAP_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    
    if (isNullOrEmpty(props.getProperty("feedback.ldap.userSearchFilter"))) {
      final String errorMessage = MessageFormat.format(
          "Property ''feedback.ldap.userSearchFilter'' is empty is missing from {0}.",
          LDAP_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    
    if (isNullOrEmpty(props.getProperty("feedback.ldap.emailAttribute"))) {
      final String errorMessage = MessageFormat.format(
          "Property ''feedback.ldap.emailAttribute'' is empty is missing from {0}.",
          LDAP_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    
    if (isNullOrEmpty(props.getProperty("feedback.ldap.nameAttribute"))) {
      final String errorMessage = MessageFormat.format(
          "Property ''feedback.ldap.nameAttribute'' is empty is missing from {0}.",
          LDAP_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    // The admin password is required only when an admin DN is given.
    if (!isNullOrEmpty(props.getProperty("feedback.ldap.admin.dn")) && isNullOrEmpty(props.getProperty("feedback.ldap.admin.password"))) {
        final String errorMessage = MessageFormat.format(
            "Property ''feedback.ldap.admin.password'' is empty is missing from {0}.",
            LDAP_PROPERTIES_FILE);
        throw new ConfigurationException2(errorMessage);
    }
  }
  
}

/**
 * <p>Checks if the specified string is null or empty.</p>
 * 
 * @param property String to be checked.
 * 
 * @return true, if the specified string is null or empty.
 */
private static boolean isNullOrEmpty(String property) {
 // A whitespace-only string counts as non-empty.
 Optional<String> optionalResult = Optional.ofNullable(property);
 Optional<String> optionalNotEmpty = optionalResult.filter(value -> !value.isEmpty());
 return !optionalNotEmpty.isPresent();
}

/**
 * <p>
 * Checks that the necessary application properties are present.
 * </p>
 * 
 * @param applicationContext Application context.
 * 
 * @throws IOException
 */
private static void checkApplicationProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
  Properties props = new Properties();
  Resource resource = applicationContext
      .getResource(applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + APPLICATION_PROPERTIES_FILE));
  if (resource.exists() && resource.isReadable()) {
    try (InputStream in = resource.getInputStream()) {
      props.load(in);
    }
  }
  
  // Only presence is checked, so an empty value passes.
  if(props.getProperty("feedback.server.host.url") == null) {
    final String errorMessage = MessageFormat.format(
        "Property ''feedback.server.host.url'' is missing from {0}.",
        APPLICATION_PROPERTIES_FILE);
    throw new ConfigurationException2(errorMessage);
  }
}


/**
 * <p>
 * Checks that the necessary Google reCaptcha properties are present.
 * </p>
 * 
 * @param applicationContext
 * 
 * @throws IOException
 */
private static void checkRecaptchaProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
  Properties props = new Properties();
  Resource resource = applicationContext
      .getResource(applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + RECAPTCHA_PROPERTIES_FILE));
  if (resource.exists() && resource.isReadable()) {
    try (InputStream in = resource.getInputStream()) {
      props.load(in);
    }
  }
  
  // Keys are required only when reCAPTCHA is enabled, and an empty value passes because only null
  // is rejected.
  if (TRUE_VALUE.equals(props.getProperty("google.recaptcha.enabled"))) {
    if (props.getProperty("google.recaptcha.key.site") == null) {
      final String errorMessage = MessageFormat.format(
          "Property ''google.recaptcha.key.site'' is missing from {0}.",
          RECAPTCHA_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    if (props.getProperty("google.recaptcha.key.secret") == null) {
      final String errorMessage = MessageFormat.format(
          "Property ''google.recaptcha.key.secret'' is missing from {0}.",
          RECAPTCHA_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
  }
}
  
/**
 * <p>
 * Checks that the necessary Text Search properties are present.
 * </p>
 * 
 * @param applicationContext
 * @param props The feedback-text-search.properties
 * @throws IOException
 */
private static void checkTextSearchProperties(final ConfigurableApplicationContext applicationContext, Properties props) throws IOException {
 
  // When enabled, both settings must be present and non-empty, and whitespace counts as a value.
  // Values here are already placeholder-expanded.
  if ("true".equals(props.getProperty("feedback.text.search.enabled"))) {
    Optional<String> serverUrlProp = Optional.ofNullable(props.getProperty("feedback.text.search.serverUrl"));
    serverUrlProp
        .filter( url -> !url.isEmpty())
        .orElseThrow(() -> new ConfigurationException2(MessageFormat.format(
        "Property ''feedback.text.search.serverUrl'' is missing from {0} or is set to empty value.",
        TEXT_SEARCH_PROPERTIES_FILE)));
    
    Optional<String> ignoredElementsProp = Optional.ofNullable(props.getProperty("feedback.text.search.indexingIgnoredElements"));
    ignoredElementsProp
        .filter( url -> !url.isEmpty())
        .orElseThrow(() -> new ConfigurationException2(MessageFormat.format(
        "Property ''feedback.text.search.indexingIgnoredElements'' is missing from {0} or is set to empty value.",
        TEXT_SEARCH_PROPERTIES_FILE)));
  }
}

/**
 * <p>
 * Checks that the necessary OAuth properties are present if any OAuth providers are enabled.
 * </p>
 * 
 * @param applicationContext Application context.
 * 
 * @throws IOException
 */
private static void checkOAuthProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
  Properties props = new Properties();
  Resource resource = applicationContext
      .getResource(applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + OAUTH_PROPERTIES_FILE));
  if (resource.exists() && resource.isReadable()) {
    try (InputStream in = resource.getInputStream()) {
      props.load(in);
    }
  }  
  // Each provider is checked on its own, so a disabled provider's credentials may be missing.
  // Empty values pass because only null is rejected.
  if (TRUE_VALUE.equals(props.getProperty("oauth.facebook.enabled"))) {
    if (props.getProperty("oauth.facebook.client.clientId") == null) {
      final String errorMessage = MessageFormat.format("Property ''oauth.facebook.client.clientId'' is missing from {0}.", OAUTH_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    if (props.getProperty("oauth.facebook.client.clientSecret") == null) {
      final String errorMessage = MessageFormat.format("Property ''oauth.facebook.client.clientSecret'' is missing from {0}.",
          OAUTH_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
  }
  if (TRUE_VALUE.equals(props.getProperty("oauth.google.enabled"))) {
    if (props.getProperty("oauth.google.client.clientId") == null) {
      final String errorMessage = MessageFormat.format("Property ''oauth.google.client.clientId'' is missing from {0}.", OAUTH_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    if (props.getProperty("oauth.google.client.clientSecret") == null) {
      final String errorMessage = MessageFormat.format("Property ''oauth.google.client.clientSecret'' is missing from {0}.",
          OAUTH_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
  }
  if (TRUE_VALUE.equals(props.getProperty("oauth.generic.enabled"))) {
    if (props.getProperty("oauth.generic.client.clientId") == null) {
      final String errorMessage = MessageFormat.format("Property ''oauth.generic.client.clientId'' is missing from {0}.", OAUTH_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
    if (props.getProperty("oauth.generic.client.clientSecret") == null) {
      final String errorMessage = MessageFormat.format("Property ''oauth.generic.client.clientSecret'' is missing from {0}.", OAUTH_PROPERTIES_FILE);
      throw new ConfigurationException2(errorMessage);
    }
  }
}

/**
 * <p>
 * Checks that the necessary mail properties are present.
 * </p>
 * 
 * @param applicationContext Application context.
 * 
 * @throws IOException
 */
private static void checkMailProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
  Properties props = new Properties();
  Resource resource = applicationContext.getResource(
      applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + MAIL_PROPERTIES_FILE));
  if (resource.exists() && resource.isReadable()) {
    try (InputStream in = resource.getInputStream()) {
      props.load(in);
    }
  }
  
  // Only presence is checked; the port value is not parsed here.
  if(props.getProperty("spring.mail.host") == null) {
    final String errorMessage = MessageFormat.format(
        "Property ''spring.mail.host'' is missing from {0}.",
        MAIL_PROPERTIES_FILE);
    throw new ConfigurationException2(errorMessage);
  }
  if(props.getProperty("spring.mail.port") == null) {
    final String errorMessage = MessageFormat.format(
        "Property ''spring.mail.port'' is missing from {0}.",
        MAIL_PROPERTIES_FILE);
    throw new ConfigurationException2(errorMessage);
  }
  if(props.getProperty("feedback.email.sender") == null) {
    final String errorMessage = MessageFormat.format(
        "Property ''feedback.email.sender'' is missing from {0}.",
        MAIL_PROPERTIES_FILE);
    throw new ConfigurationException2(errorMessage);
  }
  
  // The support address comes from the application file but is validated here along with the mail
  // settings.
  Properties appProps = new Properties();
  Resource appPropsResource = applicationContext.getResource(
      applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + APPLICATION_PROPERTIES_FILE));
  if (appPropsResource.exists() && appPropsResource.isReadable()) {
    try (InputStream in = appPropsResource.getInputStream()) {
      appProps.load(in);
    }
  }
  
  // Check if "feedback.technical.support.email.address" property is set to a valid value.
  if(!isValidEmail(appProps.getProperty("feedback.technical.support.email.address"))) {
    final String errorMessage = MessageFormat.format(
        "Property ''feedback.technical.support.email.address'' is missing from {0} or is invalid.",
        APPLICATION_PROPERTIES_FILE);
    throw new ConfigurationException2(errorMessage);
  }
}

/**
 * <p>
 * Method that validates an email address.
 * </p>
 * 
 * @param email The given email address.
 * 
 * @return <code>true</code>: if email address is valid. <code>false</code>:
 * otherwise.
 */
private static boolean isValidEmail(String email) {
  
  String emailRegex = "^(?=.{1,64}@)[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*" + 
                        "@[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"; 

  if(email == null) {
    return false;
  }
  Pattern pat = Pattern.compile(emailRegex); 
  return pat.matcher(email).matches(); 
}

  /**
   * <p>
   * Load the Feedback home properties.
   * </p>
   * 
   * @param applicationContext The application context.
   * 
   * @return The properties file.
   * 
   * @throws IOException
   */
  private static Properties loadHomeProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
    Properties props = new Properties();
    // A relative file location, so the file is looked up in the working directory. If it is
    // absent, an empty set is returned and the caller falls back to that directory as home.
    final String propertiesFileLoc = applicationContext.getEnvironment().resolvePlaceholders("file:" + HOME_PROPERTIES_FILE);
    logger.info("Feedback home properties file: {}", propertiesFileLoc);
    Resource resource = applicationContext.getResource(propertiesFileLoc);
    if (resource.exists() && resource.isReadable()) {
      try (InputStream in = resource.getInputStream()) {
        props.load(in);
      }
    } else {
      logger.error("Cannot find 'feedback-home.properties' properties file.");
    }
    return props;
  }
  
  /**
   * <p>
   * Load the Cloud properties. These properties will be presented only if the application is deployed
   * as a webapp and the distribution type of the application is CLOUD.
   * </p>
   * 
   * @param applicationContext The application context.
   * 
   * @return The cloud properties file.
   * 
   * @throws IOException
   */
  private static Properties loadCloudProperties(final ConfigurableApplicationContext applicationContext) throws IOException {
    Properties props = new Properties();
    final String cloudPropertiesLocation = applicationContext.getEnvironment().
        resolvePlaceholders(CONFIG_LOCATION_PREFIX + CLOUD_PROPERTIES_FILE);
    logger.info("Application cloud properties file: {}", cloudPropertiesLocation);
    Resource resource = applicationContext.getResource(cloudPropertiesLocation);
    if (resource.exists() && resource.isReadable()) {
      try (InputStream in = resource.getInputStream()) {
        props.load(in);
      }
      // A missing alarm thresholds key only logs a warning, and startup continues.
      if(props.getProperty(ALARM_THRESHOLDS_KEY) == null) {
        logger.warn(MessageFormat.format( 
            "Property ''{0}'' is missing from {1}.",
            ALARM_THRESHOLDS_KEY,
            CLOUD_PROPERTIES_FILE));
      }
    } else {
      // Startup also continues without the file, using an empty property set.
      logger.error(MessageFormat.format( 
          "Cannot find ''{0}'' properties file.", 
          CLOUD_PROPERTIES_FILE));
    }
    return props;
  }

  /**
   * Load the properties file from application home location and returns the properties. 
   * 
   * @param applicationContext the application context
   * @param propertiesFileName the name of the properties file 
   * @return a Properties object containing the properties
   * @throws IOException
   */
  private static Properties loadPropertiesFile(final ConfigurableApplicationContext applicationContext, final String propertiesFileName) throws IOException {
    Properties props = new Properties();
    // A missing or unreadable file logs an error and returns an empty set instead of throwing.
    final String propertiesFileLoc = applicationContext.getEnvironment().resolvePlaceholders(CONFIG_LOCATION_PREFIX + propertiesFileName);
    logger.info("Loading properties file: {}", propertiesFileLoc);
    Resource resource = applicationContext.getResource(propertiesFileLoc);
    if (resource.exists() && resource.isReadable()) {
      final Properties rawProps = new Properties();
      try (InputStream in = resource.getInputStream()) {
        rawProps.load(in);
      }
      
      final ConfigurableEnvironment environment = applicationContext.getEnvironment();
      for (String propertyName : rawProps.stringPropertyNames()) {
        final String rawValue = rawProps.getProperty(propertyName);
        // Placeholders are resolved against the environment as it is now, so they cannot refer to
        // keys from this same file unless those keys are already in it. Unresolvable placeholders
        // stay as written.
        final String expandedValue = environment.resolvePlaceholders(rawValue);
        
        if (logger.isDebugEnabled()) {
          // Values are not logged, they may hold secrets such as the key store password.
          logger.debug("Expanded property: \"{}\"", propertyName);
        }
        
        props.setProperty(propertyName, expandedValue);
      }
    } else {
      logger.error("Cannot find {} properties file.", propertiesFileName);
    }
    return props;
  }
    
  
  /**
   * Note that even when the first flag is true, if the search feature properties file is found at last and the feature is enabled.
   * then this property has priority, because it will be added last. For now this does not happen because the search feature
   * property file name does not match the key name added as feature properties source. See {@link #TEXT_SEARCH_FEATURE_KEY} and
   * {@link #TEXT_SEARCH_PROPERTIES_FILE}.
   * 
   * @param applicationContext
   * @param keyName
   * @param props
   * @param first
   */
  private static void addPropertySource(final ConfigurableApplicationContext applicationContext, final String keyName,
      final Properties props, final boolean first) {
    MutablePropertySources mutablePropertySources = applicationContext.getEnvironment().getPropertySources();
    // First means the highest precedence among property sources; last means the lowest.
    if(first) {
      mutablePropertySources.addFirst(new PropertiesPropertySource(keyName, props));
    } else {
      mutablePropertySources.addLast(new PropertiesPropertySource(keyName, props));
    }
  }
}
