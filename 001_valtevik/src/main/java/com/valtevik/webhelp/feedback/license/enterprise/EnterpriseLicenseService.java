/*
 * Loads a license key file at startup, validates it with the licensing library and keeps the
 * result in a static field that later checks read. Startup stops the application when no file, no
 * key text or no usable license is found; an expired key is still accepted when its properties
 * verify and list the "Feedback" product. The license category selects plan details from the plan
 * registry, which drive site and moderator limits, while the expiration date drives grace-period
 * checks and the admin or non-admin notices. A new key replaces the in-memory license first, then
 * any existing file is backed up and overwritten, or a new file is created in the home directory.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.licensing.key.LicenseInfo;
import com.valtevik.licensing.key.LicenseVersionException;
import com.valtevik.licensing.key.LicenseExpiredException;
import com.valtevik.licensing.key.LicenseException;
import com.valtevik.licensing.key.LicenseKeyReader;
import com.valtevik.licensing.key.LicenseUtil;
import com.valtevik.licensing.key.LicenseValidator;
import com.valtevik.util.NumberParser;
import com.valtevik.util.UtilityException;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.license.LicenseCheckerBase;
import com.valtevik.webhelp.feedback.license.LicenseFeature;
import com.valtevik.webhelp.feedback.license.PlanDetails;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteRoleDTO;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTO;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTOConverter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;

/**
 * Enterprise license service
 */
@Service
@Profile("!cloud")
@PropertySource(value="file:${feedback.home}", ignoreResourceNotFound = true)
public class EnterpriseLicenseService extends LicenseCheckerBase {
	/**
	 * Logging
	 */
	private static final Logger logger = LoggerFactory.getLogger(EnterpriseLicenseService.class);
	/**
	 * License file name
	 */
	private static final String LICENSE_FILE_NAME = "licensekey.txt";
	/**
	 * License required message (not found or corrupted)
	 */
	private static final String LICENSE_REQUIRED_MESSAGE = 
	      "You must have a valid Oxygen Feedback license key to run Oxygen Feedback service.\n"
	      + "Please place your license key in a file named {0} in the home or installation directory.\n"
	      + "If you don't have a license key or you need more details, please contact sales@vendor.example.\n";
	/**
	 * License version used if required
	 */
	private static final String DEFAULT_LICENSE_VERSION = "2";
	/**
	 * Product name
	 */
	private static final String PRODUCT_NAME = "Oxygen Feedback";
	/**
	 * Build properties
	 */
	@Autowired
	private BuildProperties buildProperties;
	/**
	 * Feedback home directory
	 */
  @Value("${feedback.home}")
  private String feedbackHome;
  /**
   * Current valid license
   */
  private static LicenseInfo currentLicense;
  /**
   * Product descriptor used by the license validator
   */
  @Autowired
  private EnterpriseProductDescriptor validatorConfig;
  /**
   * Plan descriptors
   */
  @Autowired
  private EnterprisePlanRegistry planRegistry;
  /**
   * License DTO converter
   */
  @Autowired
  private EnterpriseLicenseDTOConverter licenseConverter;
   /**
    * Current user service
    */
   @Autowired
   private CurrentUserProviderImpl userService;
   
   /**
    * Important message converter
    */
   @Autowired
   private ImportantMessageDTOConverter importantMessageConverter;
   
   /**
    * Used only by exitWithError, so the Spring context is closed before the JVM exits.
    */
   @Autowired
   private ApplicationContext applicationContext;
   /**
    * Supplied by the backupFilesGenerator bean of this class; copies the old key file before
    * updateLicense overwrites it.
    */
   @Autowired
   private LicenseBackupCreator backupCreator;
   
   /**
    * Load license on start
    */
   @PostConstruct
	public void init() {
	  // loadLicense itself exits when the file or its key text is missing, so a null here means
	  // the key was rejected: invalid, wrong version, or expired without the Feedback product.
	  currentLicense = loadLicense();
	  if (currentLicense == null) {
      // MessageFormat puts the license file name into the {0} placeholder of the message.
      final String message = MessageFormat.format(LICENSE_REQUIRED_MESSAGE, LICENSE_FILE_NAME);
      exitWithError(message);
	  }
	}

  /**
   * Only validates: it throws when no plan matches the license category or the license is past its
   * grace period, and returns normally otherwise.
   */
  @Override
  public void setModeratorLimit(Integer moderatorsNumber) {
    PlanDetails plan = getPlanDetails();
    // Admin status decides which exception is thrown: admins get the specific not-found or expired
    // error, other users the generic enterprise-subscription conflict.
    boolean isAdmin = hasApplicationAdmin();
    
    if (plan == null) {
      if (isAdmin) {
        throw new EntityNotFoundException(ApiErrorMessage.SUBSCRIPTION_NOT_FOUND);
      } else {
        throw new EnterpriseSubscriptionException(ApiErrorCode.INVALID_ENTERPRISE_SUBSCRIPTION);
      }
    }
    
    if (isLicenseExpired()) {
      if (isAdmin) {
        throw new ExpiredSubscriptionException();
      } else {
        throw new EnterpriseSubscriptionException(ApiErrorCode.INVALID_ENTERPRISE_SUBSCRIPTION);
      }
    }
}

  /**
   * Checks whether the license expired and its grace period (8 days for trial, 15 days otherwise) has passed.
   */
  public boolean isLicenseExpired() {
    // Example: a trial license expiring at time T stays unexpired until T plus 8 days (691,200,000
    // ms), so 5 days after T gives false and 9 days after gives true; non-trial licenses get 15
    // days (1,296,000,000 ms).
    long validUntillTime = currentLicense.getExpirationDate().getTime();
    long currentMillis = System.currentTimeMillis();
    // An expiration strictly in the future is never expired; at exactly the grace boundary the
    // strict less-than below still returns false.
    if (validUntillTime > currentMillis) {
      return false;
    } else if (currentLicense.isTrial()) {
      return validUntillTime + 8 * 24 * 3600 * 1000L < currentMillis;
    } else {
      return validUntillTime + 15 * 24 * 3600 * 1000L < currentMillis;
    }
  }
  
  /**
   * Returns the parsed license or null; it ends the application itself when no license file or no
   * key text is found.
   */
  public LicenseInfo loadLicense() {
    // Searches the feedback home directory first, then the current working directory.
    final File licenseFile = findLicenseFile().orElse(null);
    final String message = MessageFormat.format(LICENSE_REQUIRED_MESSAGE, LICENSE_FILE_NAME);

    // exitWithError ends in System.exit, so execution does not reach licenseFile.toPath() with a
    // null file.
    if (licenseFile == null) {
      exitWithError(message);
    }

    String licenseKey = null;
    // A read error is only logged and leaves licenseKey null, which leads to the exit below.
    try (InputStream in = Files.newInputStream(licenseFile.toPath())) {
      licenseKey = LicenseKeyReader.readKey(new BufferedInputStream(in));
    } catch (IOException e) {
      logger.error(message, e);
    }

    // Also covers a reader that returns null for content it cannot read as a key.
    if (licenseKey == null) {
      exitWithError(message);
    }
    
    LicenseInfo licenseInfo = null;
    // The expiry exception is kept so the fallback below can run and so its message can be logged
    // if the fallback fails.
    LicenseExpiredException expiredLicenseException = null;
    try {
      // parseLicense returns null for blank, invalid or wrong-version keys and throws only when
      // the key is expired.
      licenseInfo = parseLicense(licenseKey);
    } catch (LicenseExpiredException e) {
      expiredLicenseException = e;
      logger.warn(MessageFormat.format("{0} license is expired.", PRODUCT_NAME));
    }
    
    // An expired license is still accepted if it applies to Feedback
    if(licenseInfo == null && expiredLicenseException != null) {
        // Fallback for expired keys: the raw key text is parsed as properties, wrapped in a
        // LicenseInfo and checked with LicenseUtil.verify, bypassing the validator's expiry
        // rejection.
        try {
          String textPropertiesFormat = licenseKey;
          Properties licProperties = LicenseUtil.parseProperties(textPropertiesFormat);
          licenseInfo = new LicenseInfo(licProperties);
          LicenseUtil.verify(licenseInfo);
          // Kept only when the product list contains "Feedback"; otherwise null, which init treats
          // like a missing license.
          if (licenseInfo.getProducts() == null || !licenseInfo.getProducts().contains("Feedback")) {
            licenseInfo = null;
          }
        } catch (LicenseException ex) {
          // Any LicenseException from parsing or verification discards the license; the logged
          // text is the original expiry message, not this exception's.
          licenseInfo = null;
          logger.error("License key cannot be used: {}", expiredLicenseException.getMessage());
        }
    }
    
    return licenseInfo;
  }

  /**
   * Exit with given error message
   * @param message the message to log
   */
  private void exitWithError(final String message) {
    // Logged before shutdown because the process ends right after.
    logger.error(message);
    // SpringApplication.exit closes the context and returns the code from the generator, which is
    // 0, so System.exit receives status 0.
    System.exit(SpringApplication.exit(applicationContext, (ExitCodeGenerator) () -> 0));
  }

  /**
   * Registers a new descriptor instance as the bean named productDescriptor.
   */
  @Bean("productDescriptor")
	public EnterpriseProductDescriptor productDescriptor() {
		return new EnterpriseProductDescriptor();
	}

  /**
   * The planIds arguments are not read; the plan comes from the license category, and the result
   * is null with no license or with a category the registry does not know.
   */
  @Override
  public EnterprisePlanDetails getPlanDetails(String... planIds) {
    EnterprisePlanDetails result = null;
    if (currentLicense != null) {
      String plan = currentLicense.getCategory();
      result = planRegistry.findPlanDetails(plan);
      // Corporate plans take the sites number from the license
      if ("Corporate".equals(plan) || "Corporate AI".equals(plan)) {
        // The registry returns the shared plan bean, so this setter changes the sites value for
        // every later lookup; e.g. a Corporate license with 40 sites makes getSites() return "40".
        result.setSites(String.valueOf(currentLicense.getSites()));
      }
    }
    return result;
  }

  /**
   * True when the active site count is below the plan limit: limit "10" with 9 active sites gives
   * true, with 10 gives false. A sites value NumberParser cannot parse raises UtilityException,
   * which is treated as no limit and gives true.
   */
  @Override
  public boolean isLicensed() {
    boolean isLicensed = false;

    PlanDetails planDetails = getPlanDetails();
    String sites = planDetails.getSites();

    try {
      long licenseLimit = NumberParser.parseLong(sites);
      // siteService is inherited from the base class.
      long existingSitesCount = siteService.countActiveSites();
      if (existingSitesCount < licenseLimit) {
        isLicensed = true;
      }
    } catch (UtilityException e) {
      isLicensed = true;
    }

    return isLicensed;
  }

  /**
   * Access is allowed when the DTO has no site id or no plan matches the license; otherwise the
   * site service decides whether the role limit is exceeded.
   */
  @Override
  public boolean hasSiteRole(SiteRoleDTO siteRoleDTO) {
    boolean access = true;
    Integer siteId = siteRoleDTO.getSiteId();
    PlanDetails planDetails = getPlanDetails();

    if (siteId != null && planDetails != null) {

      // Enum valueOf throws IllegalArgumentException for a role name that is not a SiteRole
      // constant.
      SiteRole role = SiteRole.valueOf(siteRoleDTO.getRole());

      Integer moderatorsLimit;
      try {
        // A moderator limit NumberParser cannot parse means no limit, represented by
        // Integer.MAX_VALUE.
        moderatorsLimit = NumberParser.valueOfInt(planDetails.getModerators());
      } catch (UtilityException e) {
        moderatorsLimit = Integer.MAX_VALUE;
      }
      // Users are passed to the site service by email only.
      List<String> usersList = siteRoleDTO.getUsers().stream().map(u -> u.getEmail()).collect(Collectors.toList());
      access = !siteService.hasRoleLimitExceeded(usersList, siteId, role, moderatorsLimit);
    }

    return access;
  }


  /**
   * Read the license key.
   * @param licenseKey to parse
   * @return the license info
   * @throws LicenseExpiredException when the license is expired
   */
  private LicenseInfo parseLicense(String licenseKey) throws LicenseExpiredException {
    // Returns null for a null or blank key and for keys the validator rejects for any reason other
    // than expiry, which is rethrown.
    LicenseInfo licenseInfo = null;
    if (licenseKey != null && !licenseKey.trim().isEmpty()) {
      // The license version is the build version's major part: "3.1.4" gives "3", "7" (no dot)
      // stays "7", ".5" (dot at index 0) stays ".5", and a null build version falls back to "2".
      String productVersion = Optional.ofNullable(buildProperties.getVersion())
          .map(version -> {
             int firstDotIndex = version.indexOf('.');
             return firstDotIndex > 0 ? version.substring(0, firstDotIndex) : version;
          })
          .orElse(DEFAULT_LICENSE_VERSION);
      
      try {
        LicenseValidator validator = new LicenseValidator(validatorConfig);
        // The validator checks the key against the derived version and the "Feedback" product id;
        // the license info is read from it only after validate returns.
        validator.validate(licenseKey, productVersion, new String[] {"Feedback"});
        licenseInfo = validator.getLicenseInfo();
        // The start date is formatted in the default locale's medium style, only for the log line.
        String fmtDate = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM))
            .format(licenseInfo.getStartDate());
        String licensedTo = licenseInfo.getLicensedTo();
        logger.info(MessageFormat.format("{0} license valid, licensed to: {1}, start date: {2}, license version: {3}",
            PRODUCT_NAME, licensedTo, fmtDate, productVersion));
      } catch (LicenseVersionException e) {
        logger.error(
            MessageFormat.format("Wrong version number in the license key: {0}, required version number: {1}",
                e.getMessage(), DEFAULT_LICENSE_VERSION));
      } catch (LicenseException exc) {
        logger.error("License key cannot be used: {}", exc.getMessage());
      } catch (LicenseExpiredException ex) {
        // Rethrown so callers can handle expiry separately; this catch sits before the catch-all
        // Exception, which would otherwise swallow it.
        throw ex;
      } catch (Exception ex) {
          // Any other failure is logged and leaves the result null.
          logger.error("Invalid license: {}", ex.getMessage());
      }
    }
    
    return licenseInfo;
  }
  
  /**
   * Find the oxygen feedback license file
   * @return the license file
   */
  private Optional<File> findLicenseFile() {

    // Returns an empty Optional when neither location holds a regular file.
    File licFile = null;
    
    // Try to find a license file in FEEDBACK_HOME.
    File licenseFileInFeedbackHome = new File(feedbackHome, LICENSE_FILE_NAME);
    // isFile rejects directories and missing paths, so a directory named like the license file is
    // skipped.
    if (licenseFileInFeedbackHome.isFile()) {
      licFile = licenseFileInFeedbackHome;
    } else {
      // Try to find a license file in the current dir.
      File licenseFileInRootFolder = new File(LICENSE_FILE_NAME);
      if(licenseFileInRootFolder.isFile()) {
        licFile = licenseFileInRootFolder;
      }
    }
    
    return Optional.ofNullable(licFile);
  }

  /**
   * The user id arguments are not read; the DTO combines the loaded license with its plan details,
   * or null when no license is loaded.
   */
  @Override
  public CurrentLicenseDTO getCurrentLicense(Integer... userIdParams) {
    if (currentLicense != null) {
      return licenseConverter.convertFrom(currentLicense, getPlanDetails());
    }
    return null;
  }

  /**
   * Admins get at most one trial or paid notice chosen by the expiration date; other users get one
   * generic notice only after the grace window has passed.
   */
  @Override
  public List<ImportantMessageDTO> getImportantMessages() {
    List<ImportantMessageDTO> messageToDisplay = new ArrayList<>();
    boolean isAdmin = hasApplicationAdmin();
    // Relies on currentLicense being set; init ends the application when it would be null.
    long licenseExpiredTimestamp = currentLicense.getExpirationDate().toInstant().toEpochMilli();

    if (isAdmin) {
      if (currentLicense.isTrial()) {
        ImportantMessageDTO importantMessageDTOTrialSubscription = trialSubscriptionMessage(licenseExpiredTimestamp);
        if (importantMessageDTOTrialSubscription != null) {
          messageToDisplay.add(importantMessageDTOTrialSubscription);
        }
      } else {
        ImportantMessageDTO paidSubscriptionMessagesDTO = paidSubscriptionMessage(licenseExpiredTimestamp);
        if (paidSubscriptionMessagesDTO != null) {
          messageToDisplay.add(paidSubscriptionMessagesDTO);
        }
      }
    } else {
      long currentTime = DateUtils.currentTimeMillis();
      // Example for non-admins: a non-trial license expired 15 days ago is more than 14 days past,
      // so the notice is added; expired 10 days ago adds nothing.
      long expirationTime = currentLicense.isTrial() ? 7 * 24 * 3600 * 1000L : 14 * 24 * 3600 * 1000L;
      // The first condition limits this to licenses already past their expiration date.
      if (currentTime > licenseExpiredTimestamp && (currentTime - licenseExpiredTimestamp) > expirationTime) {
        messageToDisplay.add(importantMessageConverter.getEnterpriseNonAdminMessages());
      }
    }

    return messageToDisplay;
  }

  /**
   * Checks if the currently authenticated user is an application administrator.
   *
   * @return {@code true} if the authenticated user has the ROLE_APPLICATION_ADMIN role,
   * {@code false} otherwise
   */
  private boolean hasApplicationAdmin() {
    // An empty Optional (no authenticated user) gives false.
    return userService.findAuthenticatedUser().filter(this::isApplicationAdmin).isPresent();
  }
  
  /**
   * Checks if the given user is an application administrator.
   *
   * @param user The user to check
   * @return {@code true} if the user has the ROLE_APPLICATION_ADMIN role, {@code false} otherwise
   */
  private boolean isApplicationAdmin(User user) {
    // A null user or null user details count as not admin.
    boolean applicationAdmin = false;
    
    if (user != null) {
      UserDetails userDetails = user.getUserDetails();
      if (userDetails != null) {
        applicationAdmin = "ROLE_APPLICATION_ADMIN".equals(userDetails.getApplicationRole());
      }
    }
    
    return applicationAdmin;
  }

  /**
   * Returns important message for a paid subscription based on the expiration date.
   *
   * @param expirationTimestamp paid subscription expiration date (UTC timestamp).
   * @return The important message.
   */
  private ImportantMessageDTO paidSubscriptionMessage(long expirationTimestamp) {
    // Picks a notice by time to expiry: more than 14 days left gives null, 1 to 14 days a 14-day
    // warning, under a day a last-day warning; after expiry, under 14 days gives the expired
    // notice, 14 days or more the expired-for-14-days notice.
    ImportantMessageDTO importantMessageDTOTrialSubscription = null;
    long currentTime = DateUtils.currentTimeMillis();
    if (currentTime < expirationTimestamp) {
      long timeInterval = expirationTimestamp - currentTime;
      long maxTimeInterval = 14 * 24 * 3600 * 1000L;
      long minTimeInterval = 24 * 3600 * 1000L;
      // Both bounds are strict, so exactly 14 days or exactly 1 day left gives null; e.g. 3 days
      // left gives the 14-day warning, 20 days none.
      if (maxTimeInterval > timeInterval && timeInterval > minTimeInterval) {
        
        importantMessageDTOTrialSubscription = importantMessageConverter
            .convertFromSubscriptionNotifications(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS, expirationTimestamp);
      } else if (timeInterval < minTimeInterval) {
      importantMessageDTOTrialSubscription = importantMessageConverter
          .convertFromSubscriptionNotifications(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY, expirationTimestamp);
      }
    } else if((currentTime - expirationTimestamp) < 14 * 24 * 3600 * 1000L) {
    
      // Example: expired 5 days ago is under 14 days, so the plain expired notice is used.
      importantMessageDTOTrialSubscription = importantMessageConverter
          .convertFromSubscriptionNotifications(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED, expirationTimestamp);
    } else {
      importantMessageDTOTrialSubscription = importantMessageConverter
          .convertFromSubscriptionNotifications(SubscriptionNotificationsType.ENTERPRISE_PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS, expirationTimestamp);
    }
    return importantMessageDTOTrialSubscription;
  }
  
  /**
   * Returns important message for a trial subscription based on the expiration date.
   *
   * @param expirationTimestamp trial subscription expiration date (UTC timestamp).
   * @return The important message.
   */
  private ImportantMessageDTO trialSubscriptionMessage(long expirationTimestamp) {
    // Same scheme as the paid notices with a 7-day window: over 7 days left gives null, 1 to 7
    // days a 7-day warning, under a day a last-day warning; after expiry, under 7 days the expired
    // notice, otherwise the expired-for-7-days notice.
    ImportantMessageDTO importantMessageDTOTrialSubscription = null;
    long currentTime = DateUtils.currentTimeMillis();
    if (currentTime < expirationTimestamp) {
      long timeInterval = expirationTimestamp - currentTime;
      long maxTimeInterval = 7 * 24 * 3600 * 1000L;
      long minTimeInterval = 24 * 3600 * 1000L;
      // Strict bounds again: exactly 7 days or exactly 1 day left gives null.
      if (maxTimeInterval > timeInterval && timeInterval > minTimeInterval) {
        
        importantMessageDTOTrialSubscription = importantMessageConverter
            .convertFromSubscriptionNotifications(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS, expirationTimestamp);
      } else if (timeInterval < minTimeInterval) {
      importantMessageDTOTrialSubscription = importantMessageConverter
          .convertFromSubscriptionNotifications(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY, expirationTimestamp);
      }
    } else if((currentTime - expirationTimestamp) < 7 * 24 * 3600 * 1000L) {
    
      // Example: a trial expired 3 days ago gets the plain expired notice; 8 days ago falls to the
      // else branch.
      importantMessageDTOTrialSubscription = importantMessageConverter
          .convertFromSubscriptionNotifications(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED, expirationTimestamp);
    } else {
      importantMessageDTOTrialSubscription = importantMessageConverter
          .convertFromSubscriptionNotifications(SubscriptionNotificationsType.ENTERPRISE_TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS, expirationTimestamp);
    }
    return importantMessageDTOTrialSubscription;
  }

  /**
   * Rejects bad keys with InputValidationException on the license_key field; unlike startup, an
   * expired key is refused here with no fallback.
   */
  public void updateLicense(String licenseKey) {
    LicenseInfo areaLicense = null;
    try {
      areaLicense = parseLicense(licenseKey);
    } catch (LicenseExpiredException e) {
      logger.error("License key is expired.");
      throw new InputValidationException(new InputValidationError("license_key",
          ApiErrorMessage.EXPIRED_ENTERPRISE_LICENSE.getMessageID(),
          ApiErrorMessage.EXPIRED_ENTERPRISE_LICENSE.getMessageContent(), null, null, null));
    }
    if (areaLicense == null) {      
      throw new InputValidationException(new InputValidationError("license_key",
          ApiErrorMessage.INCORRECT_ENTERPRISE_LICENSE_KEY.getMessageID(),
          ApiErrorMessage.INCORRECT_ENTERPRISE_LICENSE_KEY.getMessageContent(), null, null, null));
    } else {
      // The in-memory license changes before the file write, so a write failure below leaves the
      // service running on the new key while the file keeps the old one.
      currentLicense = areaLicense;
    }
    // Uses the same search order as startup, so the key is written to whichever file would be
    // loaded next time.
    File currentLicenseFile = findLicenseFile().orElse(null);
    try {
      // An existing file is copied to a backup and then truncated and overwritten in place.
      if (currentLicenseFile != null) {
        //Create difference files
        backupCreator.backupLicense(currentLicenseFile);
        //Update license
        Files.write(Paths.get(currentLicenseFile.getPath()), licenseKey.getBytes(StandardCharsets.UTF_8), StandardOpenOption.TRUNCATE_EXISTING);
      } else {
        File newLicenseFile = new File(feedbackHome, LICENSE_FILE_NAME);
        // CREATE lets the write make the file in the home directory when neither location had one.
        Files.write(Paths.get(newLicenseFile.getPath()), licenseKey.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        logger.info("Created license key file to {}", newLicenseFile.getPath());
      }

    } catch (IOException ex) {
     // Write errors are logged, not thrown, so the method returns normally.
     logger.error("The new license key could not be written to the licensekey.txt file. {}", ex.getMessage());
    }  
  }
  
  /**
   * The creator holds its rotating backup index in an instance field, so the rotation continues
   * across updates only while this same instance is used.
   */
  @Bean("backupFilesGenerator")
  public LicenseBackupCreator backupFilesGenerator() {
    return new LicenseBackupCreator();
  }

  /**
   * Returns the DTO of the newly installed license; invalid or expired keys surface as the
   * InputValidationException from updateLicense.
   */
  public CurrentLicenseDTO applyLicenseKey(String licenseKey) {
    updateLicense(licenseKey);
    return getCurrentLicense();
  }

  /**
   * Organization subscriptions are not handled in this mode; the method returns null.
   */
  @Override
  public OrganizationSubscription subscribeOrganization(Organization organization, SubscriptionPlan plan) {
    return null;
  }

  /**
   * The email is not read; a feature is enabled only when its label appears in the license product
   * list.
   */
  @Override
  public boolean isFeatureEnabled(LicenseFeature licenseFeature, String email) {

    List<String> features = currentLicense.getProducts();
    return features != null && licenseFeature != null && features.contains(licenseFeature.getLabel());
  }

  @Override
  public List<ImportantMessageDTO> getImportantMessagesFor(String userEmail) {
    return getImportantMessages();
  }
}
