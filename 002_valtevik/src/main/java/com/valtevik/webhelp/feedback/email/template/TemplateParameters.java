package com.valtevik.webhelp.feedback.email.template;

/**
 * E-mail template parameters.
 * 
 */
public final class TemplateParameters {

  /**
   * Each value is a name the templates read from the parameter map. Renaming a value means
   * changing every template that uses it. Two constants must never share a value, or one entry
   * would overwrite the other in the same map.
   */
  public static final String TOPIC_URL = "topicURL";
  public static final String AUTHOR_NAME = "authorName";
  /**
   * Holds the sanitized, wrapped text in the comment templateParams, but the unformatted content
   * in their extendedParams.
   */
  public static final String MESSAGE_CONTENT = "messageContent";
  public static final String SITE_NAME = "siteName";
  public static final String PAGE_TITLE = "pageTitle";
  public static final String VERSION = "version";
  public static final String DATE = "date";
  /**
   * Put after buildParams in the comment template data classes, so it replaces any value
   * buildParams stored under this key.
   */
  public static final String COMMENTS_MODERATION_URL = "commentsModerationURL";
  public static final String LOGIN_PAGE = "loginPage";
  public static final String UNSUBSCRIBE_PAGE = "unsubscribePage";
  public static final String PARENT_COMMENT_AUTHOR = "parentCommentAuthor";
  public static final String PARENT_COMMENT_DATE = "parentCommentDate";
  public static final String PARENT_COMMENT_MESSAGE_CONTENT = "parentCommentMessageContent";
  public static final String APPLICATION_NAME = "applicationName";
  /**
   * Set only when the event has a value for it, so it can be missing from the map.
   */
  public static final String SITE_URL = "siteURL";
  public static final String SITE_MODERATION = "siteModeration";
  public static final String SITE_ALLOW_ANONYMOUS = "siteAllowAnonymous";
  public static final String SITE_DESCRIPTION = "siteDescription";
  public static final String NEW_SITE_NAME = "newSiteName";
  public static final String VERSION_URL = "versionURL";
  public static final String BASE_URLS = "baseURLs";
  public static final String OLD_VERSION = "oldVersion";
  public static final String USER_CONFIRMATION_BASE_URL = "userConfirmationBaseUrl";
  public static final String LOGIN_URL = "loginURL";
  public static final String CONFIRMATION_TOKEN = "confirmationToken";
  public static final String USER_RESET_PASSWORD_BASE_URL = "userResetPasswordBaseUrl";
  /**
   * Carries the token separately, because BASE_URL for site transfer ends in "token=" with no
   * value.
   */
  public static final String TOKEN = "token";
  public static final String BASE_URL = "baseUrl";
  /**
   * A key separate from SITE_SETTINGS_URL; site transfer sets this one, and the two are not
   * interchangeable in templates.
   */
  public static final String SITE_SETTINGS_LINK = "siteSettingsLink";
  public static final String SITE_SETTINGS_URL = "siteSettingsUrl";
  public static final String RESET_PASSWORD_TOKEN = "resetPasswordToken";
  public static final String USER_EMAIL = "userEmail";
  public static final String AVATAR_INITIALS = "avatarInitials";
  public static final String PARENT_AVATAR_INITIALS = "parentAvatarInitials";
  /**
   * Always resolved to an absolute URL before it is stored, and set only in extended parameters.
   */
  public static final String APP_LOGO_URL = "appLogoURL";
  /**
   * Holds different things per event: a name from the event for subscriptions, and the site name
   * for site transfer.
   */
  public static final String USER_NAME = "userName";
  public static final String COMMENT_OWNER = "commentOwner";
  
  /**
   * Avatar image URL.
   */
  public static final String AVATAR_URL = "avatarURL";
  
  /**
   * Avatar color.
   */
  public static final String AVATAR_COLOR = "avatarColor";
  
  /**
   * If true, show the avatar text.
   */
  public static final String DISPLAY_TEXT = "displayText";
  
  /**
   * If true, show the avatar image.
   */
  public static final String DISPLAY_IMAGE = "displayImage";
  
  /**
   * Parent avatar image URL.
   */
  public static final String PARENT_AVATAR_URL = "parentAvatarURL";
  
  /**
   * Parent avatar color.
   */
  public static final String PARENT_AVATAR_COLOR = "parentAvatarColor";
  
  /**
   * If true, show the parent avatar text.
   */
  public static final String DISPLAY_PARENT_TEXT = "displayParentText";
  
  /**
   * If true, show the parent avatar image.
   */
  public static final String DISPLAY_PARENT_IMAGE = "displayParentImage";
  
  /**
   * The target user.
   */
  public static final String TARGET_USER = "targetUser";
  
  /**
   * A boolean value to show/hide content.
   */
  public static final String COMMENTS_FROM_OLDER_VERSIONS = "commentsFromOlderVersions";
  
  /**
   * State of a restored comment.
   */
  public static final String RESTORED_COMMENT_STATE = "restoredCommentState";
  
  /**
   * The number of page views after which organizations are notified.
   */
  public static final String THRESHOLD  = "threshold";
  
  /**
   * A list of organizations with plain text format.
   */
  public static final String ORGANIZATIONS_EXCEEDED_THRESHOLD_LIST = "organizationsExceededThresholdList";

  /**
   * A list of organizations in an HTML table.
   */
  public static final String ORGANIZATIONS_EXCEEDED_THRESHOLD_TABLE = "organizationsExceededThresholdTable";
  
  /**
   * The name of the subscription page.
   */
  public static final String SUBSCRIPTION_PAGE  = "subscriptionPage";
  
  /**
   * Subscription start date.
   */
  public static final String START_DATE = "startDate";
  
  /**
   * Subscription end date.
   */
  public static final String END_DATE = "endDate";
  
  /**
   * Page views limit.
   */
  public static final String PAGE_VIEWS_LIMIT = "pageViewsLimit";
  
  /**
   * A message to send to the subscription updates.
   */
  public static final String SUBSCRIPTION_UPDATE_MESSAGE = "subscriptionUpdateMessage";

  /**
   * Subscription plan.
   */
  public static final String SUBSCRIPTION_PLAN = "subscriptionPlan";
  
  /**
   * Subscription plan status.
   */
  public static final String SUBSCRIPTION_PLAN_STATUS = "subscriptionPlanStatus";
  
  /**
   * Subscription id.
   */
  public static final String SUBSCRIPTION_ID = "subscriptionId";
  
  /**
   * Error message.
   */
  public static final String ERROR_MESSAGE = "errorMessage";
  
  /**
   * Parameters.
   */
  public static final String PARAMETERS = "parameters";
  
  /**
   * Web hook type.
   */
  public static final String WEB_HOOK_TYPE = "webHookType";
  
  /**
   * Organizations ids.
   */
  public static final String ORGANIZATIONS_IDS = "organizationsIds";
  
  /**
   * Single organization id.
   */
  public static final String ORGANIZATION_ID = "organizationId";
  
  /**
   * Organization role.
   */
  public static final String ORGANIZATION_ROLE = "organizationRole";
  
  /**
   * Organization owner email.
   */
  public static final String OWNER_EMAIL = "ownerEmail";
  
  /**
   * Organization billing email.
   */
  public static final String BILLING_EMAIL = "billingEmail";
  
  /**
   * Page ratings table content.
   */
  public static final String PAGE_RATINGS_TABLE = "pageRatingsTable";
  
  /**
   * The ratings question.
   */
  public static final String PAGE_RATINGS_QUESTION = "pageRatingsQuestion";
  
  /**
   * Ratings positive option answer.
   */
  public static final String PAGE_RATINGS_POSITIVE_OPTION = "pageRatingsPositiveOption";
  
  /**
   * Ratings negative option answer.
   */
  public static final String PAGE_RATINGS_NEGATIVE_OPTION = "pageRatingsNegativeOption";
  
  /**
   * Link to the statistics page.
   */
  public static final String PAGE_RATINGS_STATISTICS_URL = "pageRatingsStatisticsUrl";
  
  /**
   * User name.
   */
  public static final String SUPPORT_USER_NAME = "supportUserName";
  
  /**
   * User email.
   */
  public static final String SUPPORT_USER_EMAIL = "supportUserEmail";
  
  /**
   * User message.
   */
  public static final String SUPPORT_USER_MESSAGE = "supportUserMessage";
  
  /**
   * AI threads content.
   */
  public static final String AI_THREADS_TABLE = "aiThreadsTable";
  
  /**
   * Link to the statistics page.
   */
  public static final String AI_THREADS_STATISTICS_URL = "aiThreadsStatisticsUrl";
  
  /**
   * Indicator of the recipient organization admin role.
   */
  public static final String IS_ORGANIZATION_ADMIN = "isOrganizationAdmin";
  
  /**
   * Constructor hidden for utility classes.
   */
  private TemplateParameters() {
  }
}
