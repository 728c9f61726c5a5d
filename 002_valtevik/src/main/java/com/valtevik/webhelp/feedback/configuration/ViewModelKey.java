/*
 * Enumerates the view model entries; each constant carries the literal key that getKey returns.
 * Keys are not derived from constant names: PRODUCT_USER_GUIDE_URL maps to productUserguideUrl and
 * ORGANIZATION_TERMS_OF_USE to organizationTerms. Renaming a constant leaves the model unchanged,
 * but editing a key string changes the name the page sees. Nothing checks that keys are distinct;
 * the current ones all differ.
 */
package com.valtevik.webhelp.feedback.configuration;

/**
 * All keys that can be used in the view model of the web page.
 *
 */
public enum ViewModelKey {
  STATUS_CODE("statusCode"),
  ERROR_MESSAGE("errorMessage"),
  DISABLE_DASHBOARD("disableDashboard"),
  DEPLOYMENT_TOKEN("deploymentToken"),
  PAGE_URL("pageUrl"),
  INITIAL_THEME_PREFERENCE("initialThemePreference"),
  COMMENT_ID("commentId"),
  PAGE_TITLE("pageTitle"),
  WH_SOURCE_RELPATH("whSourceRelpath"),
  IS_DEMO_SITE("isDemoSite"),
  /**
   * The two reCAPTCHA keys use the shorter gReCaptcha prefix, not the constant's wording.
   */
  GOOGLE_RECAPTCHA_SITE_KEY("gReCaptchaSiteKey"),
  GOOGLE_RECAPTCHA_ENABLED("gReCaptchaEnabled"),
  GOOGLE_ANALYTICS_TAG("googleAnalyticsTag"),
  ACCOUNT_DELETION_PERIOD("accountDeletionPeriod"),
  DISTRIBUTION_TYPE("distributionType"),
  SERVER_URL("serverUrl"),
  UNSUBSCRIBE_TOKEN("unsubscribeToken"),
  /**
   * Snake case here and in auth_origin, unlike the camelCase keys around it; any reader of the
   * model must use these exact spellings.
   */
  BUILD_TIME("build_time"),
  CLIENT_APP_LOGO_URL("clientAppLogoUrl"),
  CLIENT_APP_NAME("clientAppName"),
  LDAP_ENABLED("ldapEnabled"),
  GOOGLE_OAUTH_ENABLED("googleOauthEnabled"),
  FACEBOOK_OAUTH_ENABLED("facebookOauthEnabled"),
  GENERIC_OAUTH_ENABLED("genericOauthEnabled"),
  GENERIC_OAUTH_PROVIDER_NAME("genericOauthProviderName"),
  SIGNUP_FORM_ENABLED("signUpFormEnabled"),
  PRODUCT_USER_GUIDE_URL("productUserguideUrl"),
  ERROR_MESSAGE_CODE("errorMessageCode"), 
  DATA_OFBID("dataOfbid"),
  CURRENT_ELEMENT_OFB_COMMENTS_COUNT("currentElementOfbCommentsCount"),
  ORGANIZATION("organization"),
  ORGANIZATION_TERMS_OF_USE("organizationTerms"),
  ORGANIZATION_PRIVACY_POLICY("organizationPrivacyPolicy"),
  ORGANIZATION_DELETION_PERIOD("organizationDeletionPeriod"),
  AUTH_ORIGIN("auth_origin"),
  ALLOW_BLOCK_LEVEL_COMMENTS("allowBlockLevelComments"),
  ALLOW_PAGE_RATINGS("allowPageRatings"),
  PAGE_RATINGS_QUESTION_TEXT("pageRatingsQuestionText"),
  PAGE_RATINGS_POSITIVE_OPTION_TEXT("pageRatingsPositiveOptionText"),
  PAGE_RATINGS_NEGATIVE_OPTION_TEXT("pageRatingsNegativeOptionText"),
  HIGHLIGHT_CURRENT_BLOCK_ELEMENT("highlightCurrentBlockElement"),
  ANSWERS_MODE("answersMode"),
  ADD_FEEDBACK_FOR_NEGATIVE_RATING("addFeedbackForNegativeRating"),
  FEEDBACK_COMPONENT_TITLE_TEXT("feedbackComponentTitleText"),
  FEEDBACK_PRIVACY_NOTE_TEXT("feedbackPrivacyNoteText"),
  /**
   * The five option keys differ only in their digit, 1 to 5.
   */
  FEEDBACK_OPTION1_TEXT("feedbackOption1Text"),
  FEEDBACK_OPTION2_TEXT("feedbackOption2Text"),
  FEEDBACK_OPTION3_TEXT("feedbackOption3Text"),
  FEEDBACK_OPTION4_TEXT("feedbackOption4Text"),
  FEEDBACK_OPTION5_TEXT("feedbackOption5Text"),
  FEEDBACK_FORM_PLACEHOLDER_TEXT("feedbackFormPlaceholderText"),
  FEEDBACK_SEND_BUTTON_TEXT("feedbackSendButtonText"),
  FEEDBACK_COTACT_BY_EMAIL_TEXT("feedbackContactByEmailText"),
  TEXT_SEARCH_ENABLED("textSearchEnabled"),
  COMMENTS_INSTALLATION_DEBUG_MODE_ENABLED("commentsInstallationDebugModeEnabled"),
  VERSION_SETTINGS("versionSettings"), 
  SEARCH_QUERY("searchQuery"),
  /**
   * The key is _csrf, which begins with an underscore and is shorter than the constant name.
   */
  CSRF_TOKEN("_csrf"),
  STOMP_ENDPOINT("stompEndpoint");
  
  /**
   * Set only by the constructor and never changed, though not declared final.
   */
  private String key;
  private ViewModelKey(String key) {
    this.key = key;
  }
  
  public String getKey() {
    return key;
  }
}
