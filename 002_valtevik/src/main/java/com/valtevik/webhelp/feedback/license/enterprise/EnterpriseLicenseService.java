package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.licensing.core.ExpiredLicenseException;
import com.valtevik.licensing.core.InvalidLicenseException;
import com.valtevik.license.License;
import com.valtevik.licensing.core.LicenseFileReader;
import com.valtevik.licensing.core.LicensePropertiesUtil;
import com.valtevik.licensing.core.LicenseVerifier;
import com.valtevik.licensing.core.VersionMismatchException;
import com.valtevik.common.limit.LimitParser;
import com.valtevik.common.limit.LimitParseException;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.license.LicenseMapper;
import com.valtevik.webhelp.feedback.license.PlanDetails;
import com.valtevik.webhelp.feedback.license.ProductType;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteRoleDTO;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTO;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTOConverter;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.annotation.PostConstruct;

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
 * The Enterprise License Service class is used to retrieve the details 
 * associated with the current enterprise license.
 */
@Service
@Profile("!cloud")
@PropertySource(ignoreResourceNotFound = true, value = "file:${feedback.home}")
public class EnterpriseLicenseService extends LicenseMapper {  

  private static final Logger logger = LoggerFactory.getLogger(EnterpriseLicenseService.class);
  
  private static final String licenseKeyFileName = "licensekey.txt";
  
  private static final String missingLicenseKeyMessage =
      "You must have a valid Oxygen Feedback license key to run Oxygen Feedback service.\n" +
      "Please place your license key in a file named {0} in the home or installation directory.\n" +
      "If you don't have a license key or you need more details, please contact sales@vendor.example.\n";

  /**
   * Specify the major version number for the license expected.
   */
  private static final String defaultLicenseVersion = "2";

  private static final String productName = "Oxygen Feedback";

  /**
   * Retrieve the application version.
   */
  @Autowired
  private BuildProperties buildProperties;

  @Value(value = "${feedback.home}")
  private String feedbackHome;

  private static License license;

  @Autowired
  private ProductDescriptor productDescriptorSource;

  @Autowired
  private PlanDetailsProvider planDetailsProvider;

  @Autowired
  private EnterpriseLicenseDTOConverter licenseConverter;

  @Autowired
  private CurrentUserProviderImpl userService;

  @Autowired
  private ImportantMessageDTOConverter importantMessageConverter;

  @PostConstruct
  public void initLicense() {
    // The license is held in a static field, so every reader sees the one loaded here until
    // saveLicenseKey replaces it.
    EnterpriseLicenseService.license = readLicense();
    if (EnterpriseLicenseService.license == null) {
      // readLicense returns null when the key cannot be parsed, or when an expired key lacks the
      // "Feedback" component; startup then stops instead of serving without a license.
      exitWithError(MessageFormat.format(missingLicenseKeyMessage, licenseKeyFileName));
    }
  }

  /**
   * Checks if the enterprise service subscription is valid and not expired.
   * - If the subscription is not found or it's invalid, throws EntityNotFoundException or InvalidSubscriptionException based on user role.
   * - If the subscription has expired, throws SubscriptionExpiredException or returns a generic invalid subscription 
   * message based on user role.
   *
   * @param organizationId - The organization ID. If the value is null, no specific organization is used,
   *                         and the method checks the subscription globally.
   * @throws EntityNotFoundException - Thrown if the subscription is not found and the user is an admin.
   * @throws InvalidSubscriptionException - Thrown if the subscription is invalid and necessary for a non-admin user.
   * @throws SubscriptionExpiredException - Thrown if the subscription has expired and the user is an admin.
   */
  @Override
  public void checkSubscription(Integer organizationId) {
    // The organization id is not consulted; the enterprise check always uses the single
    // installation-wide license.
    EnterprisePlanDetails serviceSubscription = this.getPlanDetails();
    boolean isUserAdmin = isCurrentUserAdmin();

    // Admins get the specific reason (not found or expired), while every other user gets the same
    // generic invalid-subscription error.
    if (serviceSubscription == null) {
      throw isUserAdmin 
          ? new EntityNotFoundException(ApiErrorMessage.SUBSCRIPTION_NOT_FOUND) 
          : new InvalidSubscriptionException(ApiErrorCode.INVALID_ENTERPRISE_SUBSCRIPTION);
    }

    // Expiry here includes the grace period, so service continues for up to 15 days (paid) or 8
    // days (trial) after the license end date.
    if (isLicenseExpired()) {
      throw isUserAdmin ? new SubscriptionExpiredException() 
          : new InvalidSubscriptionException(ApiErrorCode.INVALID_ENTERPRISE_SUBSCRIPTION);
    }
  }

  /**
   * One day (in milliseconds).
   */
  private static final long ONE_DAY_MILISECONDS = 86400000L;

  /**
   * Periods before the expiration of a paid or trial subscription in which the admin is notified (in milliseconds).
   */
  private static final long PAID_SUBSCRIPTION_NOTIFY_PERIOD = 14L * ONE_DAY_MILISECONDS;
  /**
   * 7 days is 604,800,000 ms for trials; the paid period above is 14 days, or 1,209,600,000 ms.
   */
  private static final long TRIAL_SUBSCRIPTION_NOTIFY_PERIOD = 7L * ONE_DAY_MILISECONDS;

  /**
   * Grace days for the expired paid or trial subscription (in milliseconds).
   */
  private static final long DEFAULT_GRACE_PAID_DAYS_MILLISECONDS = (15L * ONE_DAY_MILISECONDS);
  /**
   * 8 days is 691,200,000 ms for trials; the paid grace above is 15 days, or 1,296,000,000 ms.
   */
  private static final long DEFAULT_GRACE_TRIAL_DAYS_MILLISECONDS = (8L * ONE_DAY_MILISECONDS);

  /**
   * Determines whether the license has expired, considering any grace period extensions.
   * <p>
   * This method calculates whether the license is still valid or has expired, taking into account
   * grace periods (for both trial and paid subscriptions) that extend the license's validity.
   * </p>
   * The method performs the following steps:
   * <ol>
   *   <li>Retrieves the expiration time of the license and the current time.</li>
   *   <li>If the current time is before the expiration time, the license is not expired, and the method returns {@code false}.</li>
   *   <li>If the current time is after the expiration time, the method determines if the grace period has passed.</li>
   *   <li>For trial licenses, the grace period is {@code DEFAULT_GRACE_TRIAL_DAYS_MILLISECONDS}.
   *       For paid licenses, the grace period is {@code DEFAULT_GRACE_PAID_DAYS_MILLISECONDS}.</li>
   *   <li>If the grace period has also passed, the license is considered expired, and the method returns {@code true}.</li>
   * </ol>
   *
   * @return {@code true} if the license has expired, {@code false} otherwise.
   */
  public boolean isLicenseExpired() {
    // This relies on initLicense or saveLicenseKey having set the license; there is no null check
    // here.
    long licenseEndDateInMilliseconds = EnterpriseLicenseService.license.getExpireDate().getTime();
    long currentTimeInMilliseconds = System.currentTimeMillis();
    // An end date equal to the current time falls through to the grace check.
    if (licenseEndDateInMilliseconds > currentTimeInMilliseconds) {
      return false;
    }

    // The license end date has passed, check whether the grace period has passed as well.
    int counter = 0;
    boolean isSubscriptionGraceExpired = false;
    if (EnterpriseLicenseService.license.isTrial()) {
      // The comparison is strict, so the license still counts as valid at exactly end + grace. For
      // example, a paid license ending at T is valid through T + 1,296,000,000 ms.
      isSubscriptionGraceExpired = 
          (licenseEndDateInMilliseconds + DEFAULT_GRACE_TRIAL_DAYS_MILLISECONDS) < currentTimeInMilliseconds;
    } else {
      isSubscriptionGraceExpired = 
          (licenseEndDateInMilliseconds + DEFAULT_GRACE_PAID_DAYS_MILLISECONDS) < currentTimeInMilliseconds;
    }

    return isSubscriptionGraceExpired;
  }

  /**
   * Reads the license from a file named "licensekey.txt" in the installation or home directory.
   * If the license key file is missing or cannot be read, an error message is shown, prompting the user 
   * to provide a valid license key. If the license is successfully read, the method returns
   * a valid {@link License} object, otherwise, it returns {@code null}.
   *
   * @return The valid {@link License} object if found; {@code null} if no valid license is found.
   */
  public License readLicense() {
    // The feedback home directory is searched first, then the working directory.
    File licenseKeyFile = findLicenseKeyFile().orElse(null);
    String logMessage = MessageFormat.format(
        "You must have a valid Oxygen Feedback license key to run Oxygen Feedback service.\n" +
            "Please place your license key in a file named {0} in the home or installation directory.\n" +
            "If you don't have a license key or you need more details, please contact sales@vendor.example.\n", licenseKeyFileName);

    // exitWithError ends the JVM through System.exit, so the read below only runs when a file was
    // found.
    if (licenseKeyFile == null) {
      exitWithError(logMessage);
    }
    String licenseKey = null;
    try (InputStream inputStream = Files.newInputStream(licenseKeyFile.toPath())) {
      licenseKey = LicenseFileReader.read(new BufferedInputStream(inputStream));
    } catch (IOException e) {
      // A read failure is only logged; licenseKey stays null and the next check stops the service.
      logger.error(logMessage, e);
    }

    if (licenseKey == null) {
      exitWithError(logMessage);
    }
    License newLicense = null;

    try {
      // parseLicense returns null for invalid or mismatched keys and rethrows only expiry, which
      // is handled below.
      newLicense = parseLicense(licenseKey);
    } catch (ExpiredLicenseException ex) {
      logger.warn(MessageFormat.format("{0} license is expired.", productName));
      try {
        // An expired key is rebuilt from its raw properties, bypassing verification, so the grace
        // logic in isLicenseExpired can decide whether the service may still run.
        Properties updatedLicenseProperties = LicensePropertiesUtil.toProperties(licenseKey);
        License updatedLicense = new License(updatedLicenseProperties);
        LicensePropertiesUtil.save(updatedLicense);

        // The rebuilt license is kept only if it lists the "Feedback" component, the same
        // component that verify requires.
        if (updatedLicense.getAllComponents() == null || !updatedLicense.getAllComponents().contains("Feedback")) {
          newLicense = null;
        } else {
          newLicense = updatedLicense;
        }
      } catch (InvalidLicenseException e2) {
        // The key cannot be turned into a license, so none is loaded and initLicense stops the
        // service.
        newLicense = null;
        logger.error("License key cannot be used: {}", ex.getMessage());
      }

    }
    return newLicense;
  }

  private void exitWithError(String logMessage) {
    logger.error(logMessage);
    // SpringApplication.exit closes the context before the JVM exits, so beans go through their
    // shutdown callbacks.
    System.exit(SpringApplication.exit(applicationContext, new ExitCodeGenerator[] { () -> 0 }));
  }

  @Bean("productDescriptor")
  public ProductDescriptor productDescriptor() {
    return new ProductDescriptor();
  }

  /**
   * Retrieves the plan details for the category of the current license.
   * For the "Corporate" and "Corporate AI" categories the number of sites is taken from the license.
   *
   * @param category Not used, the category is taken from the license.
   * @return A {@link EnterprisePlanDetails} object containing the plan details,
   * or null if no license is loaded.
   */
  @Override
  public EnterprisePlanDetails getPlanDetails(String... category) {
    EnterprisePlanDetails planDetails = null;
    if (EnterpriseLicenseService.license != null) {
      String planCategory = EnterpriseLicenseService.license.getCategory();
      planDetails = planDetailsProvider.getDetails(planCategory);
      // Only these two exact, case-sensitive category names take the site count from the license;
      // other categories keep the provider's value.
      if ("Corporate".equals(planCategory) || "Corporate AI".equals(planCategory)) {
        planDetails.setSites(String.valueOf(license.getSiteCount()));
      }
    }
    return planDetails;
  }

  /**
   * Checks if the number of current sites is lower than the value of the sites limit.
   *
   * @return {@code true} if the subscription allows for site creation,
   *         {@code false} otherwise.
   */
  @Override
  public boolean isUnderSiteLimit() {
    boolean isBelowSiteLimit = false;
    EnterprisePlanDetails enterprisePlanDetails = getPlanDetails();
    String siteLimit = enterprisePlanDetails.getSites();

    try {
      // A limit that cannot be parsed is treated as no limit, so site creation is allowed.
      long parsedSiteLimit = LimitParser.parseSiteLimit(siteLimit);
      long currentSiteCount = SiteLicenseService.currentSiteCount();
      // The comparison is strict: with a limit of 5 and 5 existing sites, no further site can be
      // created.
      isBelowSiteLimit = currentSiteCount < parsedSiteLimit;
    } catch (final LimitParseException e) {
      isBelowSiteLimit = true; 
    }
    
    return isBelowSiteLimit;
  }
  
  /**
   * Checks if the role cannot be assigned to the new users.
   * @param siteRoleDTO the DTO containing the role information.
   * @return {@code true} if the role cannot be assigned.
   */
  @Override
  public boolean isRoleRestricted(final SiteRoleDTO siteRoleDTO) {
    // The default is restricted, so a DTO without a site id, or a missing plan, never allows the
    // role.
    boolean isRoleRestricted = true;

    Integer siteId = siteRoleDTO.getSiteId();
    PlanDetails planDetails = getPlanDetails();
    if (siteId != null && planDetails != null) {
      // The role string must exactly match a SiteRole constant name; otherwise valueOf throws
      // IllegalArgumentException.
      SiteRole role = SiteRole.valueOf(siteRoleDTO.getRole());
      
      Integer moderatorLimit;
      try {
        moderatorLimit = LimitParser.parseModeratorLimit(planDetails.getModerators());
      } catch (final LimitParseException e) {
        // If we don't have a moderator limit then we support infinity of moderators
        moderatorLimit = Integer.MAX_VALUE;
      }

      List<String> userEmails = siteRoleDTO.getUsers().stream()
          .map(userInfo -> userInfo.getEmail())
          .collect(Collectors.toList());
      
      // isRoleAssignable answers the opposite question, hence the negation.
      isRoleRestricted = !SiteLicenseService.isRoleAssignable(userEmails, siteId, role, moderatorLimit);
    }
    
    return isRoleRestricted;
  }

  private License parseLicense(final String licenseKey) throws ExpiredLicenseException {
    License newLicense = null;
    // A null or blank key yields null without reaching the verifier.
    if (licenseKey != null && !licenseKey.trim().isEmpty()) {
      // Only the major part of the build version is used: "3.1.0" gives "3", "3" stays "3", and a
      // missing version gives "2". A version starting with '.' is kept whole because the index
      // must be greater than 0.
      String version = Optional.ofNullable(buildProperties.getVersion()).map(v -> {
        int index = v.indexOf('.');
        return index > 0 ? v.substring(0, index) : v;
      }).orElse(defaultLicenseVersion);
      try {
        LicenseVerifier licenseVerifier = new LicenseVerifier(this.productDescriptorSource);
        // Only keys that match this major version and include the "Feedback" component pass.
        licenseVerifier.verify(licenseKey, version, new String[] { "Feedback" });
        newLicense = licenseVerifier.getLicense();
        // The start date is formatted in the default locale's medium style and is used only in the
        // log line.
        String licenseStartDate =
            ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM)).format(newLicense.getStartDate());
        String licenseOwner = newLicense.getBaseName();
        logger.info(MessageFormat.format("{0} license valid, licensed to: {1}, start date: {2}, license version: {3}",
            productName, licenseOwner, licenseStartDate, version));
      } catch (VersionMismatchException ex) {
        logger.error(MessageFormat.format(
            "Wrong version number in the license key: {0}, required version number: {1}", ex.getMessage(), defaultLicenseVersion)); 
      } catch (InvalidLicenseException ex) {
        logger.error("License key cannot be used: {}", ex.getMessage());
      } catch (ExpiredLicenseException expiredEx) {
        // Expiry is rethrown so each caller decides: readLicense falls back to the raw properties,
        // while saveLicenseKey rejects the key.
        throw expiredEx;
      } catch (Exception ex) {
        // Any other failure is logged and yields null.
        logger.error("Invalid license: {}", ex.getMessage());
      }
    }
    return newLicense;
  }

  /**
   * Searches for the `licensekey.txt` file in the specified directories.
   * The search order is as follows:
   * 1. The feedback home directory.
   * 2. The current working directory.
   *
   * @return An {@link Optional} containing the {@link File} representing the `licensekey.txt`
   *         if found, otherwise an empty {@link Optional}.
   */
  private Optional<File> findLicenseKeyFile() {
    File editorLicenseKeyFile = null;
    File fileInDefaultDirectory = new File(feedbackHome, licenseKeyFileName);
    if (fileInDefaultDirectory.isFile()) {
      editorLicenseKeyFile = fileInDefaultDirectory;
    } else {
      // This path is relative to the process working directory.
      File fileInWorkingDirectory = new File(licenseKeyFileName);
      if (fileInWorkingDirectory.isFile()) {
        editorLicenseKeyFile = fileInWorkingDirectory;
      }
    }
    return Optional.ofNullable(editorLicenseKeyFile);
  }

  /**
   * Get the current license details.
   *
   * @return A DTO containing the current license details.
   */
  @Override
  public CurrentLicenseDTO getCurrentLicense(Integer... organizationId) {
    // Returns null when no license is loaded.
    if (EnterpriseLicenseService.license != null) {
      CurrentLicenseDTO licenseDTO = licenseConverter.convertFrom(EnterpriseLicenseService.license, getPlanDetails());
      return licenseDTO;
    }
    return null; 
  }

  /**
   * Retrieves important messages about the user's enterprise license or subscription.
   * The method generates messages based on the current user role (admin or non-admin)
   * and subscription or license status.
   *
   * @return A list of {@link ImportantMessageDTO} containing important messages related to the license or subscription.
   */
  @Override
  public List<ImportantMessageDTO> getImportantMessages() {
    List<ImportantMessageDTO> messages = new ArrayList<>();
    boolean isAdmin = isCurrentUserAdmin();
    // This also requires a loaded license.
    long licenseExpiringDate = EnterpriseLicenseService.license.getExpireDate().toInstant().toEpochMilli();
    if (isAdmin) {
      if (EnterpriseLicenseService.license.isTrial()) {
        ImportantMessageDTO trialMessage = createTrialSubscriptionMessage(licenseExpiringDate);
        if (trialMessage != null) {
          messages.add(trialMessage);
        }
      } else {
        ImportantMessageDTO paidMessage = createPaidSubscriptionMessage(licenseExpiringDate);
        if (paidMessage != null) {
          messages.add(paidMessage);
        }
      }
    } else {
      long currentDate = DateUtils.getCurrentTimeMillis();
      long graceDate;
      if (EnterpriseLicenseService.license.isTrial()) {
        // Non-admins are warned only once the grace period minus one day has passed: 7 days after
        // expiry for trials, 14 days for paid licenses. For example, a paid license that expired
        // 15 days ago produces the message.
        graceDate = DEFAULT_GRACE_TRIAL_DAYS_MILLISECONDS - ONE_DAY_MILISECONDS;
      } else {
        graceDate = DEFAULT_GRACE_PAID_DAYS_MILLISECONDS - ONE_DAY_MILISECONDS;
      }
      if (currentDate > licenseExpiringDate && (currentDate - licenseExpiringDate) > graceDate) {
        messages.add(importantMessageConverter.getEnterpriseNonAdminMessages());
      }
    }
    return messages;
  }

  /**
   * Checks if the currently authenticated user is conforming to the requirements of an admin.
   *
   * @return {@code true} if the current user is an admin, {@code false} otherwise.
   */
  private boolean isCurrentUserAdmin() {
    // An unauthenticated request counts as non-admin.
    return userService.findAuthenticatedUser()
        .filter(this::isApplicationAdmin)
        .isPresent();
  }

  /**
   * Determines if the user has the application admin role.
   *
   * @param user The {@link User} object to check.
   * @return {@code true} if the user is an application admin; {@code false} otherwise.
   */
  private boolean isApplicationAdmin(User user) {
    boolean isAdmin = false;
    if (user != null) {
      UserDetails userDetails = user.getUserDetails();
      if (userDetails != null) {
        // The role is matched by exact string against the user's application role.
        isAdmin = "ROLE_APPLICATION_ADMIN".equals(userDetails.getApplicationRole());
      }
    }
    return isAdmin;
  }

  /**
   * Creates an important message for a paid subscription based on the current date.
   * The message will be related to the expiration status of the subscription.
   *
   * @param licenseExpiringDate The expiration date of the license, in milliseconds.
   * @return An {@link ImportantMessageDTO} object with the appropriate message for the paid subscription, or null if no message is needed.
   */
  private ImportantMessageDTO createPaidSubscriptionMessage(long licenseExpiringDate) {
    ImportantMessageDTO message = null;
    long currentDate = DateUtils.getCurrentTimeMillis();

    if (currentDate < licenseExpiringDate) {
     long timeDifferenceInMilliseconds = (licenseExpiringDate - currentDate);

     // A message appears only when more than 1 day and less than 14 days remain. Exactly 1 day
     // (86,400,000 ms), 14 days or more yield no message.
     if ((PAID_SUBSCRIPTION_NOTIFY_PERIOD > timeDifferenceInMilliseconds)
         && (timeDifferenceInMilliseconds > ONE_DAY_MILISECONDS)) {
       message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS, licenseExpiringDate);
     } else if (timeDifferenceInMilliseconds < ONE_DAY_MILISECONDS) {
       message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY, licenseExpiringDate);
     }
    } else if ((currentDate - licenseExpiringDate) < (DEFAULT_GRACE_PAID_DAYS_MILLISECONDS - ONE_DAY_MILISECONDS)) {
      message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED, licenseExpiringDate);
    } else {
      message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.ENTERPRISE_PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS, licenseExpiringDate);
    }

    return message;
  }

  /**
   * Creates an important message for a trial subscription based on the current date.
   * The message will be related to the expiration status of the trial.
   *
   * @param licenseExpiringDate The expiration date of the license, in milliseconds.
   * @return An {@link ImportantMessageDTO} object with the appropriate message for the trial subscription, or null if no message is needed.
   */
  private ImportantMessageDTO createTrialSubscriptionMessage(long licenseExpiringDate) {
    ImportantMessageDTO message = null;
    long currentDate = DateUtils.getCurrentTimeMillis();
    if (currentDate < licenseExpiringDate) {
      long timeDifferenceInMilliseconds = (licenseExpiringDate - currentDate);
      // This has the same shape as the paid case, with a 7-day notice window and a 7-day threshold
      // after expiry.
      if ((TRIAL_SUBSCRIPTION_NOTIFY_PERIOD > timeDifferenceInMilliseconds)
          && (timeDifferenceInMilliseconds > ONE_DAY_MILISECONDS)) {
        message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS, licenseExpiringDate);
      } else if (timeDifferenceInMilliseconds < ONE_DAY_MILISECONDS) {
        message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY, licenseExpiringDate);
      }
    } else if ((currentDate - licenseExpiringDate) < (DEFAULT_GRACE_TRIAL_DAYS_MILLISECONDS - ONE_DAY_MILISECONDS)) {
      message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED, licenseExpiringDate);
    } else {
      message = importantMessageConverter.convertFromSubscriptionNotifications(SubscriptionNotificationsType.ENTERPRISE_TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS, licenseExpiringDate);
    }

    return message;
  }

  /**
   * Saves the provided license key.
   *
   * <p>This method checks the validity of the license text and proceeds with saving it to the appropriate file based on the existence of a license file. If a license file is found, a backup is created before the new key is written. If no license file is found, a new one is created. The method also handles exceptions during parsing or file operations, logging errors and throwing a custom exception for invalid or expired license information.
   *
   * @param licenseText The license key in string format to be validated and saved.
   */
  public void saveLicenseKey(String licenseText) {
    License newLicense = null;
    try {
      // The key is parsed first, so a rejected key leaves both the in-memory license and the file
      // untouched.
      newLicense = parseLicense(licenseText);
    } catch (final ExpiredLicenseException e) {
      logger.error("License key is expired.");
      // Unlike at startup, an expired key is rejected outright here.
      throw new InputValidationException(new InputValidationError("license_key",
          ApiErrorMessage.EXPIRED_ENTERPRISE_LICENSE.getMessageID(), ApiErrorMessage.EXPIRED_ENTERPRISE_LICENSE.getMessageContent(), null, null, null));
    }

    if (newLicense == null) {
      throw new InputValidationException(new InputValidationError("license_key",
          ApiErrorMessage.INCORRECT_ENTERPRISE_LICENSE_KEY.getMessageID(),
          ApiErrorMessage.INCORRECT_ENTERPRISE_LICENSE_KEY.getMessageContent(), null, null, null));
    }
    
    // Everything is fine so we can now update the in memory license.
    EnterpriseLicenseService.license = newLicense;
    
    // Now we can save the key to the license key file.
    File licenseKeyFile = findLicenseKeyFile().orElse(null);
    // The in-memory license is already replaced at this point; a write failure is only logged, so
    // the running service uses the new key while the file may keep the old one.
    try {
      if (licenseKeyFile != null) {
        // The existing file is backed up before being overwritten. TRUNCATE_EXISTING without
        // CREATE needs the file to exist, which findLicenseKeyFile just confirmed.
        backupService.backup(licenseKeyFile);
        Files.write(Paths.get(licenseKeyFile.getPath()),
            licenseText.getBytes(StandardCharsets.UTF_8), StandardOpenOption.TRUNCATE_EXISTING);
      } else {
        // A new file always goes in the feedback home directory, never the working directory.
        licenseKeyFile = new File(feedbackHome, licenseKeyFileName);
        Files.write(Paths.get(licenseKeyFile.getPath()),
            licenseText.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        logger.info("Created license key file to {}", licenseKeyFile.getPath());
      }
    } catch (IOException e) {
      logger.error("The new license key could not be written to the {} file. {}", licenseKeyFileName,
          e.getMessage());
    }
  }

  @Autowired
  private BackupFilesGenerator backupService;

  @Autowired
  private ApplicationContext applicationContext;

  @Bean("backupFilesGenerator")
  public BackupFilesGenerator backupFilesGenerator() {
    return new BackupFilesGenerator();
  }

  public CurrentLicenseDTO activateLicense(String licenseText) {
    // saveLicenseKey throws on a bad or expired key, so the DTO is returned only after a
    // successful update.
    saveLicenseKey(licenseText);
    return getCurrentLicense();
  }

  @Override
  public OrganizationSubscription getSubscription(Organization organization, SubscriptionPlan plan) {
    // The enterprise license has no per-organization subscriptions, so this always returns null.
    return null;
  }

  @Override
  public List<ImportantMessageDTO> getImportantMessages(final String clientId) {
    // The client id is ignored; all clients get the same messages.
    return getImportantMessages();
  }

  /**
   * Checks whether the product component for which we have a license is one of the eligible products.
   * 
   * @param integrationType The integration type.
   * @param clientId Not used.
   * @return {@code true} if the product is licensed, {@code false} if not.
   */
  @Override
  public boolean isProductLicensed(final ProductType integrationType, final String clientId) {
    // This requires a loaded license; component names are matched exactly against the display
    // name.
    List<String> components = EnterpriseLicenseService.license.getAllComponents();
    return components != null && integrationType != null && components.contains(integrationType.getDisplayName());
  }

}
