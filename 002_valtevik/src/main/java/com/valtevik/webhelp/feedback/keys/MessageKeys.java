package com.valtevik.webhelp.feedback.keys;

/**
 * Contains keys for translations.
 */
public final class MessageKeys {

  /**
   * The values, not the field names, are looked up in the translation resources, so changing a
   * value needs the same change there. The separators vary between dots, underscores and camel
   * case, and each value must be kept exactly as written. These are compile-time constants, so
   * their values are copied into every class that reads them, and those classes must be recompiled
   * after a value changes.
   */
  public static final String commentAdded = "comment.added";
  public static final String commentEdited = "comment.edited";
  public static final String commentRejected = "comment.rejected";

  public static final String someoneDeletesComment = "someone_deletes_a_comment";
  public static final String someoneResolvesMyPost = "someone_resolve_my_post";
  public static final String moderatorResolvesComment = "moderator_resolves_comment";
  public static final String moderatorReopensComment = "moderator_reopens_comment";
  public static final String someoneAddsCommentOnPage = "someone.adds.comment.on.the.page";
  public static final String someoneRepliesToMyComments = "someone.replies.to.my.comments";
  
  public static final String siteEdited = "site.edited";
  
  public static final String versionAdded = "version.added";
  public static final String versionEdited = "version.edited";
  
  /**
   * The site already exists in database.
   */
  public static final String siteAlreadyExists = "site_already_exists";
  /**
   * The site was not found.
   */
  public static final String siteNotFound = "site_not_found";
  /**
   * SQL Connection not found.
   */
  public static final String sqlConnectionNotFound = "sql_connection_not_found";
  /**
   * SQL Exception
   */
  public static final String sqlException = "sql_exception";
  /**
   * Generic error message for the Feedback API.
   */
  public static final String apiGenericError = "api_generic_error";
  /**
   * User already exists.
   */
  public static final String userAlreadyExists = "user.already.exist";
  /**
   * Version not found.
   */
  public static final String versionNotFound = "version_not_found";
  /**
   * Version already exists.
   */
  public static final String versionAlreadyExists = "version_already_exists";
  /**
   * User not found.
   */
  public static final String userNotFound = "user_not_found";
  /**
   * The user for whom we want to transfer site ownership is not admin on the
   * site.
   */
  public static final String transferOwnershipUserIsNotAdmin = "transfer_ownership_user_is_not_admin";
  /**
   * Anonymous not found.
   */
  public static final String anonymousNotFound = "anonymous_not_found";
  /**
   * The site name is missing.
   */
  public static final String siteNameMissingValue = "site_name_missing_value";
  /**
   * The site description is missing.
   */
  public static final String siteDescriptionMissingValue = "site_description_missing_value";
  /**
   * The site version base URL is missing.
   */
  public static final String missingVersionBaseUrl = "missing_version_baseURL";
  /**
   * The site version is missing.
   */
  public static final String missingVersionVersion = "missing_version_version";
  /**
   * E-mail notifications settings not found.
   */
  public static final String emailNotificationsUserNotFound = "email_notifications_user_not_found";
  /**
   * Incorrect old password when attempting to update the user password.
   */
  public static final String incorrectPassword = "incorrect_password";
  /**
   * E-mail notifications read error (no user authenticated).
   */
  public static final String emailNotificationsReadErrorNoUserAuthenticated = "email_notifications_read_error_no_user_authenticated";
  /**
   * E-mail notifications write error (no user authenticated).
   */
  public static final String emailNotificationsWriteErrorNoUserAuthenticated = "email_notifications_write_error_no_user_authenticated";
  /**
   * E-mail notifications write error.
   */
  public static final String emailNotificationsWriteErrorNoUser = "email_notifications_write_error_no_user";
  /**
   * User session expired.
   */
  public static final String userSessionExpired = "user_session_expired";
  /**
   * Comment not found.
   */
  public static final String commentNotFound = "comment_not_found";
  /**
   * User not subscribed.
   */
  public static final String userSubscriptionNotFound = "user_subscription_not_found";
  /**
   * Incorrect type of e-mail notification.
   */
  public static final String invalidEmailNotificationType = "invalid_email_notification_type";
  /**
   * OAuth user without an e-mail address.
   */
  public static final String oauthUserWithoutEmail = "oauth_user_without_email";
  
  public static final String invalidPermission = "invalid_permission";

  public static final String cannotRegisterUser = "cannot_register_user";

  public static final String invalidConfirmationToken = "invalid_confirmation_token";

  /**
   * This key comes from the fileIsEmpty message template of the File constraint in InputValidator.
   */
  public static final String fileIsEmpty = "file_is_empty";
  
  public static final String invalidFileExtension = "invalid_file_extension";

  public static final String fileNameContainsRelativePath = "file_name_contains_relative_path";

  public static final String fileNotAnImage = "file_not_an_image";

  /**
   * The File constraint template mapped to this key spells it "fileCanNotBeAccessed". The two
   * spellings differ, and both must stay as they are for the mapping to work.
   */
  public static final String fileCannotBeAccessed = "file_cannot_be_accessed";
  
  public static final String failedToDeleteFile = "failed_to_delete_file";

  /**
   * InputValidator also uses this key for the default message of the File constraint, so it can be
   * reported during validation before any file is stored.
   */
  public static final String failedToStoreFile = "failed_to_store_file";

  /**
   * This key comes from the fileHasNoExtension message template of the File constraint in
   * InputValidator.
   */
  public static final String fileHasNoExtension = "file_has_no_extension";

  public static final String avatarNotFound = "avatar_not_found";

  /**
   * InputValidator recognises a violation mapped to this key and adds the configured upload limit
   * to the error, for example "2048 KB" for a limit of 2048.
   */
  public static final String fileExceedsUploadLimit = "file_exceeds_upload_limit";
  
  public static final String logoNotFound = "logo_not_found";

  /**
   * Input validation failed.
   */
  public static final String inputValidationFailed = "input_validation_failed";

  public static final String fieldIsRequired = "field_is_required";
  
  public static final String mustBeAValidUrl = "must_be_a_valid_url";
  
  public static final String mustMatchPattern = "must_match_pattern";
  
  public static final String fieldMustNotBeNull = "field_must_not_be_null";
  
  public static final String elementsMustBeUnique = "elements_must_be_unique";
  
  public static final String pageNotFound = "page_not_found";

  /**
   * Invalid request property (e-mail) 
   */
  public static final String mustBeAValidEmail = "must_be_a_valid_email";

  /**
   * Too short input property 
   */
  public static final String inputTooShort = "input_too_short";
  
  /**
   * User is already owner on site 
   */
  public static final String userOwnsSiteWithSameName = "user_owns_site_with_same_name";

  /**
   * User is not registered 
   */
  public static final String userMustBeRegistered = "user_must_be_registered";
  
  /**
   * Cannot change the role of the owner
   */
  public static final String cannotChangeRoleOfOwner = "cannot_change_role_of_owner";
  
  /**
   * User is already an owner on site
   */
  public static final String userOwnsSiteWithSameNameInputError = "user_owns_site_with_same_name_input_error";
  
  
  /**
   * Incorrect site name
   */
  public static final String incorrectSiteName = "incorrect_site_name";
  
  /**
   * Maximum comment length exceeded
   */
  public static final String maximumCommentSizeExceeded = "maximum_comment_size_exceeded";
  
  /**
   * The user's current session expired.
   */
  public static final String sessionExpired = "session_expired";
  
  /**
   * The user's reset password token is invalid.
   */
  public static final String resetPassTokenInvalid = "reset_pass_token_invalid";

  /**
   * The email verification token is invalid.
   */
  public static final String emailTokenInvalid = "email_token_invalid";

  /**
   * The email address provided has an incorrect format.
   */
  public static final String incorrectEmailAddress = "incorrect_email_address";

  public static final String invalidRecaptchaToken = "invalid_recaptcha_token";

  /**
   * This key comes from the noFileNameFound message template of the File constraint in
   * InputValidator.
   */
  public static final String noFileNameFound = "no_file_name_found";

  /**
   * This key comes from the default message template of the BaseDeployment constraint, so every
   * violation of that constraint is reported under it.
   */
  public static final String invalidMinimumVisibleVersion = "invalid_minimum_visible_version";

  /**
   * The user's transfer ownership token is invalid.
   */
  public static final String transferOwnershipTokenInvalid = "transfer_ownership_token_invalid";

  /**
   * The transfer ownership is already accepted or cancelled.
   */
  public static final String transferOwnershipAlreadyAcceptedOrCancelled = "transfer_ownership_already_accepted_or_cancelled";
  
  /**
   * The message for banned users.
   */
  public static final String bannedUserMessage = "banned.user.message";

  public static final String missingApplicationToken = "missing_application_token";

  public static final String invalidApplicationToken = "invalid_application_token";
  
  /**
   * The owner of the site deleted their account.
   */
  public static final String siteOwnerDeletedAccount = "site_owner_deleted_account";
  
  /**
   * Current user is trying to transfer ownership to himself.
   */
  public static final String transferOwnershipToSelf = "transfer_ownership_to_self";
  
  /**
   * Update role token invalid
   */
  public static final String updateRoleTokenInvalid = "update_role_token_invalid";
  
  /**
   * The role update does not exist
   */
  public static final String roleUpdateDoesNotExist = "role_update_does_not_exist";
  
  public static final String subscriptionConstraintViolation = "subscription_constraint_violation";
  
  /**
   * No subscription was found for the user.
   */
  public static final String subscriptionNotFound = "subscription_not_found";

  /**
   * The site is disabled.
   */
  public static final String siteDisabled = "site_disabled";

  /**
   * The site is deleted.
   */
  public static final String siteDeleted = "site_deleted";
  
  /**
   * The version is deleted.
   */
  public static final String versionDeleted = "version_deleted";
  
  /**
   * The subscription does not allow the requested action.
   */
  public static final String invalidSubscription = "invalid_subscription";
  
  /**
   * The subscription plan was not found.
   */
  public static final String subscriptionPlanNotFound = "subscription.plan.not.found";
  
  /**
   * When the user has a paid subscription that is about to expire in 14 days.
   */
  public static final String paidSubscriptionExpiresIn14Days = "paid_subscription_expires_in_14_days";
  /**
   * When the user has a paid subscription that is about to expire in 14 days. Title.
   */
  public static final String paidSubscriptionExpiresIn14DaysTitle = "paid_subscription_expires_in_14_days_title";
  /**
   * When the user has a paid subscription that is about to expire in less than a day.
   */
  public static final String paidSubscriptionExpiresInLessThanADay = "paid_subscription_expires_in_less_than_a_day";
  /**
   * When the user has a paid subscription that is about to expire in less than a day. Title.
   */
  public static final String paidSubscriptionExpiresInLessThanADayTitle = "paid_subscription_expires_in_less_than_a_day_title";
  /**
   * When the user has an expired paid subscription. Less than 14 days.
   */
  public static final String paidSubscriptionExpired = "paid_subscription_expired";
  /**
   * When the user has an expired paid subscription. Less than 14 days. Title.
   */
  public static final String paidSubscriptionExpiredTitle = "paid_subscription_expired_title";
  /**
   * When the user has an expired paid subscription. More than 14 days ago.
   */
  public static final String paidSubscriptionExpiredFor14DaysTitle = "paid_subscription_expired_for_14_days_title";
  /**
   * When the user has a trial subscription that is about to expire in 7 days.
   */
  public static final String trialSubscriptionExpiresIn7Days = "trial_subscription_expires_in_7_days";
  /**
   * When the user has a trial subscription that is about to expire in 7 days. Title.
   */
  public static final String trialSubscriptionExpiresIn7DaysTitle = "trial_subscription_expires_in_7_days_title";
  /**
   * When the user has a trial subscription that is about to expire in less than a day.
   */
  public static final String trialSubscriptionExpiresInLessThanADay = "trial_subscription_expires_in_less_than_a_day";
  /**
   * When the user has a trial subscription that is about to expire in less than a day. Title.
   */
  public static final String trialSubscriptionExpiresInLessThanADayTitle = "trial_subscription_expires_in_less_than_a_day_title";
  /**
   * When the user has an expired trial subscription. Less than 7 days.
   */
  public static final String trialSubscriptionExpired = "trial_subscription_expired";
  /**
   * When the user has an expired trial subscription. Less than 7 days. Title.
   */
  public static final String trialSubscriptionExpiredTitle = "trial_subscription_expired_title";
  /**
   * When the user's subscription expired for the <b>grace period</b> days.
   */
  public static final String subscriptionExpiredForGracePeriodDays = "subscription_expired_for_grace_period_days";
  /**
   * When the user has an expired trial subscription. More than 7 days ago.
   */
  public static final String trialSubscriptionExpiredFor7DaysTitle = "trial_subscription_expired_for_7_days_title";
  
  /**
   * When the user exceeded the <b>first</b> page views threshold of the current subscription.
   */
  public static final String subscriptionThresholdOneExceeded = "subscription_threshold_one_exceeded";
  /**
   * When the user exceeded the <b>first</b> page views threshold of the current subscription. Title.
   */
  public static final String subscriptionThresholdOneExceededTitle = "subscription_threshold_one_exceeded_title";
  /**
   * When the user exceeded the <b>second</b> page views threshold of the current subscription.
   */
  public static final String subscriptionThresholdTwoExceeded = "subscription_threshold_two_exceeded";
  /**
   * When the user exceeded the <b>second</b> page views threshold of the current subscription. Title.
   */
  public static final String subscriptionThresholdTwoExceededTitle = "subscription_threshold_two_exceeded_title";
  /**
   * When the user exceeded the <b>third</b> page views threshold of the current subscription.
   */
  public static final String subscriptionThresholdThreeExceeded = "subscription_threshold_three_exceeded";
  
  /**
   * When five days of the subscription period have passed.
   */
  public static final String subscriptionFiveDaysPassed = "subscription_five_days_passed";
  

  /**
   * Message for subscription threshold exceeded notification. Title.
   */
  public static final String subscriptionPageViewsMaximumLimitExceededTitle = "subscription_page_views_maximum_limit_exceeded_title";
  
  /**
   * Subscribe to a plan.
   */
  public static final String subscribe = "subscribe";
  
  /**
   * Renew a subscription.
   */
  public static final String renew = "renew";
  
  /**
   * Upgrade a subscription.
   */
  public static final String upgrade = "upgrade";

  /**
   * They already have an active auto-renewing <b>subscription</b>.
   */
  public static final String autoRenewIsActive = "auto.renew.is.active";

  
  /**
   * The installation location provided is invalid.
   */
  public static final String invalidInstallationLocation = "invalid.installation.location";
  
  /**
   * The installation location is missing.
   */
  public static final String missingInstallationLocation = "missing.installation.location";
  
  /**
   * Default base URL required.
   */
  public static final String defaultBaseUrlRequired = "default_base_url_required";
  
  /**
   * Base URL should not contain file name.
   */
  public static final String baseUrlContainsFileName = "base_url_contains_file_name";
  
  /**
   * The subscription was cancelled.
   */
  public static final String canceledSubscription = "canceled_subscription";
  
  /**
   * The subscription cannot be renewed.
   */
  public static final String subscriptionCannotBeRenewed = "subscription_cannot_be_renewed";
  
  /**
   * Invalid after purchase redirect.
   */
  public static final String invalidAfterPurchaseRedirect = "invalid_after_purchase_redirect";
  
  /**
   * Response is not allowed because thread is already resolved.
   */
  public static final String replyToResolvedThread = "reply_to_resolved_thread";
  
  /**
   * Invalid request
   */
  public static final String badRequest = "bad_request";
  
  /**
   * Invalid subscription plan
   */
  public static final String invalidSubscriptionPlan = "invalid_subscription_plan";
  
  /**
   * The subscription cannot be updated.
   */
  public static final String subscriptionCannotBeUpdated = "subscription_cannot_be_updated";
  
  /**
   * Expired enterprise subscription.
   */
  public static final String expiredEnterpriseSubscription = "expired_enterprise_subscription";
  
  /**
   * The current user has no subscription attached.
   */
  public static final String currentUserHasNoSubscriptionAttached = "current_user_has_no_subscription_attached";
  
  /**
   * The service is not available.
   */
  public static final String serviceNotAvailable = "service_not_available";
  
  /**
   * Non-admin Enterprise Subscription Expired. Title.
   */
  public static final String nonAdminEnterpriseSubscriptionExpiredTitle = "non_admin_enterprise_subscription_expired_title";
  /**
   * Non-admin Enterprise Subscription Expired. Message.
   */
  public static final String nonAdminEnterpriseSubscriptionExpiredMessage = "non_admin_enterprise_subscription_expired_message";
  
  /**
   * Platform-admin Enterprise Subscription Expired 14 days ago. Title.
   */
  public static final String platformAdminEnterprisePaidSubscriptionExpired14DaysAgoTitle = "platform_admin_enterprise_paid_subscription_expired_14_days_ago_title";
  /**
   * Platform-admin Enterprise Subscription Expired. Message.
   */
  public static final String platformAdminEnterpriseSubscriptionExpiredMessage = "platform_admin_enterprise_subscription_expired_message";
  /**
   * Platform-admin Enterprise Trial Subscription Expired 7 days ago. Title.
   */
  public static final String platformAdminEnterpriseTrialSubscriptionExpired7DaysAgoTitle = "platform_admin_enterprise_trial_subscription_expired_7_days_ago_title";
  
  /**
   * Incorrect license key.
   */
  public static final String incorrectLicenseKey = "incorrect_license_key";

  /**
   * Site owner not found.
   */
  public static final String siteOwnerNotFound = "site_owner_not_found";
  
  /**
   * Missing configuration message.
   */
  public static final String missingApplicationConfiguration = "missing_application_configuration";
  
  public static final String feedbackRelatedNotificationsReadErrorNoUserAuthenticated = "feedback_related_notifications_read_error_no_user_authenticated";
  
  public static final String userSiteEmailNotificationsNotFound = "user_site_email_notifications_not_found";
  
  /**
   * Maximum block element id length exceeded
   */
  public static final String maxBlockElementIdSizeExceeded = "max_block_element_id_size_exceeded";
  
  /**
   * No organization available.
   */
  public static final String organizationNotAvailable = "organization_not_available";
  
  /**
   * Organization not found.
   */
  public static final String organizationNotFound = "organization_not_found";
  
  /**
   * Organization token not found.
   */
  public static final String organizationTokenNotFound = "organization_token_not_found";
  
  /**
   * User must not be registered in the organization for the invite action.
   */
  public static final String userMustNotBeRegisteredInOrganizationForInviteAction = "user_must_not_be_registered_in_organization_for_invite_action";

  /**
   * The organization invitation has already been accepted or canceled.
   */
  public static final String organizationInvitationAlreadyAcceptedOrCancelled = "organization_invitation_already_accepted_or_cancelled";
  
  /**
   * The organization invitation token is invalid.
   */
  public static final String organizationInvitationTokenInvalid = "organization_invitation_token_invalid";
  
  public static final String organizationDeleted = "organization_deleted";
  /**
   * Content of the deleted organization message.
   */
  public static final String organizationDeletedContent = "organization_deleted_content";

  /**
   * If some of the users already have a role in the organization.
   */
  public static final String usersAlreadyHaveRoleInOrganization = "users_already_have_role_in_organization";
  
  /**
   * This value is also the raw message template that InputValidator maps to it, written without
   * braces. The constraint that raises it must declare exactly this text as its message.
   */
  public static final String invalidOrganizationIdKey = "invalidOrganizationId";
  
  /**
   * Like invalidOrganizationIdKey, this value is also the bare message template that
   * InputValidator looks up.
   */
  public static final String invalidOrganizationIdLengthKey = "invalidOrganizationIdLength";
  
  public static final String pageRatingNotFound = "page_rating_not_found";
  
  public static final String moderatorRestoresComment = "moderator_restores_comment";
  
  public static final String pageRatingsReport = "page_ratings_report";
  
  public static final String someoneAddsAComment = "someone_adds_a_comment";
  
  public static final String moderatorApprovesComment = "moderator_approves_comment";
  
  public static final String someoneAddsCommentNeedsModeration = "someone_adds_comment_needs_moderation";
  
  public static final String searchIndexNotFound = "search_index_not_found";
  
  public static final String sitePageNotFound = "site_page_not_found";
  
  /**
   * This key comes from the "{page.rating.fields.text.size}" message template in InputValidator.
   */
  public static final String maxPageRatingsFieldSizeExceeded = "max_page_ratings_field_size_exceeded";
  
  public static final String maximumPageRatingsNegativeFeedbackSizeExceeded = "maximum_page_ratings_negative_feedback_size_exceeded";
  
  public static final String cannotRegisterRating = "cannot_register_rating";
  
  public static final String textSearchSupportNotAvailable = "text_search_support_not_available";
  
  public static final String textSearchServerGenericError = "text_search_server_generic_error";
  
  public static final String textSearchServerHttpError = "text_search_server_http_error";
  
  public static final String textSearchServerConnectionRefusedError = "text_search_server_connection_refused_error";
  
  public static final String textSearchResourceException = "text_search_resource_exception";
  
  public static final String defaultBaseUrlNotFound = "default_base_url_not_found";
  
  public static final String openaiConnectionDetailsNotFound = "openai_connection_details_not_found";
  
  public static final String openaiConnDetailsAlreadyConfiguredForOrganization = "openai_conn_details_already_configured_for_organization";
  
  public static final String openaiApiKeyTokenCannotBeDecrypted = "openai_api_key_token_cannot_be_decrypted";
  
  public static final String technicalSupportMessageSizeExceeded = "technical_support_message_size_exceeded";
  
  public static final String chatNotFound = "chat_not_found";
  
  public static final String invalidPermissionBannedUserForChat = "invalid_permission_banned_user_for_chat";
  
  public static final String invalidPermissionNoRightsToAccessOrganization = "invalid_permission_no_rights_to_access_organization";
  
  public static final String organizationWillBeRemoved = "organization_will_be_removed";
  
  public static final String missingSearchQuery = "missing_search_query";
  
  public static final String searchSummaryBotNotFound = "search_summary_bot_not_found";
  
  public static final String assistantThreadNotFound = "assistant_thread_not_found";
  
  public static final String assistantThreadMessageNotFound = "assistant_thread_message_not_found";

  public static final String missingOrInvalidCsrfToken = "missing_or_invalid_csrf_token";
  
  public static final String csrfNotFound = "csrf_not_found";
  
  public static final String aiThreadsReport = "ai_threads_report";
  
  public static final String userIsOrganizationOwner = "user_is_organization_owner";
  
  public static final String notFound = "not_found";
  
  private MessageKeys() {
      // Prevent instantiation.
  }
}
