package com.valtevik.webhelp.feedback.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.valtevik.webhelp.feedback.recaptcha.RecaptchaSettings;
import com.valtevik.webhelp.feedback.openai.OpenAISettings;

/**
 * Feedback application properties and paths.
 */
@Component
public class FeedbackSettings {
  /**
   * Default maximum comment size.
   */
  public static final int DEFAULT_MAX_COMMENT_SIZE = 10000;
  /**
   * Two weeks in seconds.
   */
  private static final int TWO_WEEKS_IN_SECONDS = 1209600;
  /**
   * Database type.
   */
  @Value( "${feedback.database.type}")
  private String databaseType;
  /**
   * Account expiry period.
   */
  @Value( "${feedback.account.expiration.period: 24}")
  private long accountExpirationHours;
  /**
   * Account termination period.
   */
  @Value( "${feedback.account.termination.period: 14}")
  private long accountTerminationDays;

  /**
   * Organization termination days. 
   */
  @Value( "${feedback.organization.termination.period: 14}")
  private long organizationTerminationDays;
  
  /**
   * Wait time for the sending of the follow-up emails.
   */
  @Value( "${feedback.email.followup.days.to.wait:#{null}}")
  private Long emailFollowupDaysToWait;
  /**
   * Comment expiry period.
   */
  @Value( "${feedback.comment.expiration.period: 30}")
  private long commentExpirationDays;
  /**
   * The comment maximum allowed size.
   */
  @Value( "${feedback.max.comment.character.size: 10000}")
  private long maxCommentCharacters;

  /**
   * If true, only users that have the platform admin role will be allowed to access the Admin Panel. 
   */
  @Value( "${feedback.admin.require.platform.admin.user.role}")
  private Boolean requirePlatformAdminUserRole;
  /**
   * The number of hours in which a transfer site ownership request stays valid.
   */
  @Value( "${feedback.valid.transfer.site.ownership.period: 24}")
  private long transferSiteOwnershipValidityHours;
  
  /**
   * Sales email address.
   */
  @Value( "${feedback.sales.account.email.address:#{null}}")
  private String salesAccountEmailAddress;
  
  /**
   * The id of a demo site. 
   */
  @Value( "${feedback.demo.site.id: -1}")
  private Integer demoSiteId;
  
  /**
   * Platform page views alarm thresholds.
   */
  @Value( "${platform.pageviews.alarm.thresholds:#{null}}")
  private String platformPageviewsAlarmThresholds;
  
  /**
   * Organization page views alarm thresholds.
   */
  @Value( "${organization.pageviews.alarm.thresholds:10000,50000}")
  private String organizationPageviewsAlarmThresholds;
  
  /**
   * The complete server url where the container is to be found for example: https://www.example.com:8080.
   */
  @Value("${feedback.server.host.url:http://localhost:8080}")
  private String serverHostUrl;
  
  /**
   * Application distribution type.
   */
  @Value( "${feedback.application.distribution.type}")
  private String applicationDistributionType;
  
  /**
   * Disable dashboard.
   */
  @Value( "${feedback.disable.dashboard: true}")
  private Boolean disableDashboard;

  /**
   * GTAG code for Google Analytics.
   */
  @Value( "${google.analytics.gtag:#{null}}")
  private String googleAnalyticsGtag;
  
  /**
   * Use SameSite=None for the cookies.
   */
  @Value( "${feedback.cookie.samesite.none: true}")
  private boolean cookieSameSiteNone;
  
  /**
   * Feedback support email.
   */
  @Value( "${feedback.technical.support.email.address:#{null}}")
  private String technicalSupportEmailAddress;
  
  /**
   * Organization expired period in days.
   */
  @Value( "${feedback.organization.expired.period: 90}")
  private long organizationExpiredDays;
  
  @Autowired
  private ImageSettings imageSettings;
  
  @Autowired
  private ImagesFolder imagesFolder;
  
  @Autowired
  private ProductBranding productBranding;
  
  @Autowired
  private RecaptchaSettings dataSettings;

  @Autowired
  private OpenAISettings openAiService;

  /**
   * @return The database type.
   */
  public String getDatabaseType() {
    return databaseType;
  }

  /**
   * @return Account expiration time.
   */
  public long getAccountExpirationMillis() {
    return 3600000L * accountExpirationHours;
  }

  /**
   * @return Account termination time.
   */
  public long getAccountTerminationMillis() {
    return 24 * 3600000L * accountTerminationDays;
  }

  /**
   * @return The transfer site ownership validity period in milliseconds.
   */
  public long getTransferSiteOwnershipValidityMillis() {
    return 3600000L * transferSiteOwnershipValidityHours;
  }
  
  /**
   * @return Account termination days.
   */
  public long getAccountTerminationDays() {
    return accountTerminationDays;
  }
  
  /**
   * @return Days to wait between sending follow-up emails.
   */
  public Long getEmailFollowupDaysToWait() {
    return emailFollowupDaysToWait;
  }

  /**
   * @return Comment expiration time.
   */
  public long getCommentExpirationMillis() {
    return 24 * 3600000L * commentExpirationDays;
  }

  /**
   * @return Comment number of characters limit.
   */
  public long getMaxCommentCharacters() {
    return maxCommentCharacters;
  }
  
  /**
   * @return The properties relative folder for user's avatar images.
   */
  public String getAvatarUrl() {
    return imageSettings.getAvatarUrl();
  }

  /**
   * @return The properties relative folder for application images.
   */
  public String getImagesUrl() {
    return imagesFolder.getImagesPath();
  }

  /**
   * @return The properties relative folder for organization site images.
   */
  public String getSiteLogoUrl() {
    return imageSettings.getSiteLogoUrl();
  }

  /**
   * @return The extensions accepted when upload attachments.
   */
  public String getUploadExtensions() {
    return imageSettings.getUploadExtensions();
  }

  /**
   * @return The validation of attachment content.
   */
  public Boolean getImageValidation() {
    return imageSettings.getImageValidation();
  }

  /**
   * @return The maximum attachment size allowed.
   */
  public Integer getMaxFileUploadSize() {
    return imageSettings.getMaxFileUploadSize();
  }

  public String getProductName() {
    return productBranding.getId();
  }

  public String getProductLogoUrl() {
    return productBranding.getTitle();
  }

  public String getProductFaviconUrl() {
    return productBranding.getDescription();
  }
  
  /**
   * @return Product brand properties map.
   */
  public Map<String, String> getBrandingMap() {
    return productBranding.getBrandingMap();
  }
  
  /**
   * @return Data settings.
   */
  public RecaptchaSettings getDataSettings() {
    return dataSettings;
  }
  
  /**
   * @return If admin panel is accessible only for platform admin users.
   */
  public Boolean getRequirePlatformAdminUserRole() {
    return requirePlatformAdminUserRole;
  }

  /**
   * @return two weeks in seconds.
   */
  public int getTwoWeeksInSeconds() {
    return TWO_WEEKS_IN_SECONDS;
  }
  
  /**
   * @return Sales account email address.
   */
  public String getSalesAccountEmailAddress() {
    return salesAccountEmailAddress;
  }
  
  /**
   * @return The demo site id.
   */
  public Integer getDemoSiteId() {
    return demoSiteId;
  }
  
  /**
   * @return Platform page views thresholds.
   */
  public List<Integer> getPlatformPageviewsAlarmThresholds() {
    if (platformPageviewsAlarmThresholds == null) {
      return new ArrayList<>();
    }
    return Stream.of(platformPageviewsAlarmThresholds.split(","))
        .map(String::trim)
        .map(Integer::parseInt)
        .collect(Collectors.toList());
  }
  
  /**
   * @return Organization page views thresholds.
   */
  public List<Integer> getOrganizationPageviewsAlarmThresholds() {
    return Stream.of(organizationPageviewsAlarmThresholds.split(","))
        .map(String::trim)
        .map(Integer::parseInt)
        .collect(Collectors.toList());
  }
  
  /**
   * @return The complete server url where the container is to be found for example: https://www.example.com:8080.
   */
  public String getServerHostUrl() {
    // Cut the final /
    String hostUrl = serverHostUrl;
    if (serverHostUrl.endsWith("/")) {
      hostUrl = serverHostUrl.substring(0, serverHostUrl.length() - 1);
    }
    return hostUrl;
  }

  /**
   * @return Application deployment type.
   */
  public String getApplicationDistributionType() {
    return applicationDistributionType;
  }

  /**
   * @return If dashboard page is disabled.
   */
  public Boolean getDisableDashboard() {
    return disableDashboard;
  }

  /**
   * @return GTAG string.
   */
  public String getGoogleAnalyticsGtag() {
    return googleAnalyticsGtag;
  }

  /**
   * @return If <pre>SameSite=None</pre> is used for the cookies.
   */
  public boolean isCookieSameSiteNone() {
    return cookieSameSiteNone;
  }

  /**
   * @return The properties relative folder for organization logo images.
   */
  public String getOrganizationLogoUrl() {
    return imageSettings.getOrganizationLogoUrl();
  }

  /**
   * @return Organization termination milliseconds.
   */
  public long getOrganizationTerminationMillis() {
    return 24 * 3600000L * organizationTerminationDays;
  }

  /**
   * @return Organization termination days.
   */
  public long getOrganizationTerminationDays() {
    return organizationTerminationDays;
  }
  
  /**
   * @return Technical support email address.
   */
  public String getTechnicalSupportEmailAddress() {
    return technicalSupportEmailAddress;
  }

  /**
   * @return Open ai settings.
   */
  public OpenAISettings getOpenAiService() {
    return openAiService;
  }

  /**
   * @return The expired organization days.
   */
  public long getOrganizationExpiredDays() {
    return organizationExpiredDays;
  }

  /** @return The expired organization period minus the organization termination period, in milliseconds. */
  public long getGracePeriodDifference() { return 24 * 3600000L * organizationExpiredDays - getOrganizationTerminationMillis(); }

  public void setApplicationDistributionType(String applicationDistributionType) {
    this.applicationDistributionType = applicationDistributionType;
  }

  
}
