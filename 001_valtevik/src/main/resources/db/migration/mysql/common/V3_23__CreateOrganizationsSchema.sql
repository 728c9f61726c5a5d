-- The schema that the entities map, reached from the tables of the earlier migrations.
DROP TABLE corporate_subscription_page_views;
DROP TABLE user_subscription_notifications;
DROP TABLE user_subscriptions;
DROP TABLE deployments;
DROP TABLE products;
DROP TABLE webhelp;

CREATE TABLE ai_threads_notifications (
  id integer not null auto_increment,
  organizationId integer,
  day bigint,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE application_release_notifications (
  eventsNotifications bit,
  id integer not null auto_increment,
  releaseNotifications bit,
  userId integer,
  date bigint not null,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE assistant_search_cache (
  id integer not null auto_increment,
  versionId integer,
  responseTimestamp bigint not null,
  chatbotId varchar(255) not null,
  response text not null,
  searchQuery varchar(255) not null,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE assistant_search_summaries (
  continuedInChat bit,
  error bit,
  id integer not null auto_increment,
  invalidated bit,
  versionId integer,
  day bigint not null,
  noOfTokens bigint not null,
  chatbotId varchar(255) not null,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE assistant_thread_ai_messages (
  id integer not null,
  invalidated bit,
  assistantMessageId varchar(255),
  rating varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE assistant_thread_all_messages (
  id integer not null auto_increment,
  threadId integer,
  content text,
  owner varchar(255),
  position integer,
  date bigint,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE assistant_threads (
  assistantRepliesNo smallint,
  errorRepliesNo smallint,
  threadId integer not null auto_increment,
  userId integer,
  userRepliesNo smallint,
  versionId integer,
  day bigint,
  noOfTokens bigint,
  chatbotId varchar(255),
  primary key (threadId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE avangate_subscriptions (
  id integer not null auto_increment,
  isAutoRenewEnabled bit,
  subscriptionId integer,
  customerReference varchar(255),
  orderReference varchar(255),
  productReference varchar(255),
  subscriptionReference varchar(255),
  entryStatus varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE base_urls (
  baseUrlId integer not null auto_increment,
  isDefault bit,
  versionId integer,
  url varchar(255),
  primary key (baseUrlId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
ALTER TABLE comments ADD isLegacy bit default 0 not null;
ALTER TABLE comments ADD lastEditUserId integer;
ALTER TABLE comments ADD deletionDate datetime(6);
ALTER TABLE comments ADD site_page_id bigint;
ALTER TABLE comments ADD blockElementId varchar(255);
ALTER TABLE comments ADD visibility varchar(255);
CREATE TABLE comments_actions_history (
  userId integer,
  commentId bigint,
  date bigint,
  id bigint not null auto_increment,
  oldState varchar(255),
  userIp varchar(255),
  action varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE corporate_subscription_page_views (
  subscriptionId integer not null,
  pageViews bigint,
  sitesLimit varchar(255),
  primary key (subscriptionId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE edited_subscriptions_messages (
  subscriptionId integer not null,
  date bigint not null,
  commitMessage text,
  primary key (subscriptionId, date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE email_notifications (
  adminAIThreadsNotifications bit,
  adminNotifications bit,
  adminRatingsNotifications bit,
  commentAdded bit,
  commentAddedNeedsModeration bit,
  commentApproved bit,
  commentDeleted bit,
  commentEdited bit,
  commentRejected bit,
  commentReopened bit,
  commentReply bit,
  commentResolved bit,
  commentRestored bit,
  emailNotificationId integer not null auto_increment,
  memberCommentResolved bit,
  moderatorNotifications bit,
  pageComment bit,
  siteDeleted bit,
  siteEdited bit,
  userId integer,
  userNotifications bit,
  versionAdded bit,
  versionDeleted bit,
  versionEdited bit,
  primary key (emailNotificationId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE encryption_specs (
  id integer not null auto_increment,
  encryption_key varbinary(255),
  i_vector varbinary(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE invited_users (
  invitedByUserId integer,
  date datetime(6),
  organizationId varchar(255) not null,
  userEmail varchar(255) not null,
  role varchar(255),
  primary key (organizationId, userEmail)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE ldap_credentials (
  ldapCredentialsId integer not null auto_increment,
  userId integer,
  ldapUid varchar(255),
  primary key (ldapCredentialsId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE oauth_credentials (
  oauthCredentialsId integer not null auto_increment,
  userId integer,
  oauthProvider varchar(255),
  oauthUserId varchar(255),
  primary key (oauthCredentialsId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE openai_connection_details (
  id integer not null auto_increment,
  organizationId integer,
  chatModel varchar(255),
  openAIApiKey text,
  openAIOrganizationId varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE organization_subscription_notifications (
  organizationId integer not null,
  date bigint,
  notificationType varchar(255) not null,
  primary key (organizationId, notificationType)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE organization_subscriptions (
  id integer not null auto_increment,
  organizationId integer,
  ownerNotified bit not null,
  endDate bigint,
  startDate bigint,
  plan varchar(255),
  status varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE organizations (
  id integer not null auto_increment,
  deletionDate datetime(6),
  contactEmail varchar(255),
  homeUrl varchar(255),
  logo varchar(255),
  name varchar(255),
  organizationId varchar(255),
  privacyPolicyURL varchar(255),
  state varchar(255),
  termsAndConditionsURL varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE page_ratings (
  id integer not null auto_increment,
  negativeOption integer,
  positiveOption integer,
  day bigint,
  pageId bigint,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE page_ratings_feedback (
  id integer not null auto_increment,
  pageRatingId integer,
  userId integer,
  feedbackMessage text,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE page_ratings_notifications (
  id integer not null auto_increment,
  siteId integer,
  day bigint,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE page_views_alarm (
  organizationId integer not null,
  threshold integer,
  date bigint not null,
  alarmType varchar(255) not null,
  primary key (organizationId, date, alarmType)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE page_views_record (
  organizationId integer,
  siteId integer,
  viewCount integer,
  day bigint,
  id bigint not null auto_increment,
  site_page_id bigint,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE pending_site_roles (
  siteId integer not null,
  userId integer not null,
  date datetime(6),
  newRole varchar(255),
  primary key (siteId, userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE persistent_logins (
  last_used datetime(6),
  email varchar(255),
  organizationId varchar(255),
  series varchar(255) not null,
  token varchar(255),
  primary key (series)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE platform_credentials (
  platformCredentialsId integer not null auto_increment,
  tryLegacyPassword bit not null,
  userId integer,
  registrationDate datetime(6),
  tokenCreationDate datetime(6),
  password varchar(255),
  resetPasswordToken text,
  status varchar(255),
  primary key (platformCredentialsId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE site_pages (
  versionId integer,
  id bigint not null auto_increment,
  relPath varchar(255),
  title varchar(255),
  wh_sourceRelPath varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE site_user_role (
  siteId integer not null,
  userId integer not null,
  role varchar(255),
  primary key (siteId, userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE sites (
  addFeedbackForNegativeRating bit,
  allowAnonymousUser bit,
  allowBlockLevelComments bit,
  allowPageRatings bit,
  displayLink bit,
  highlightCurrentBlockElement bit,
  isDeleted bit,
  isDisabled bit,
  organizationId integer,
  siteId integer not null auto_increment,
  addCommentText varchar(255),
  answersMode varchar(255),
  commentsModerationPolicy varchar(255),
  description varchar(255),
  feedbackComponentTitleText varchar(255),
  feedbackContactByEmailText varchar(255),
  feedbackFormPlaceholderText varchar(255),
  feedbackOption1Text varchar(255),
  feedbackOption2Text varchar(255),
  feedbackOption3Text varchar(255),
  feedbackOption4Text varchar(255),
  feedbackOption5Text varchar(255),
  feedbackPrivacyNoteText varchar(255),
  feedbackSendButtonText varchar(255),
  logo varchar(255),
  name varchar(255),
  pageRatingsNegativeOptionText varchar(255),
  pageRatingsPositiveOptionText varchar(255),
  pageRatingsQuestionText varchar(255),
  primary key (siteId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE subscription_history (
  id integer not null auto_increment,
  subscriptionId integer,
  changeDate bigint,
  customPageViews bigint,
  salesDescription varchar(255),
  actionType varchar(255),
  planName varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE temporary_users (
  expiryDate datetime(6),
  id bigint not null auto_increment,
  name varchar(255),
  oauthProvider varchar(255),
  oauthUserId varchar(255),
  token varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE text_search_index (
  versionId integer,
  id bigint not null auto_increment,
  searchIndex bigint,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE transfer_ownership (
  c_ownerId integer,
  n_ownerId integer,
  siteId integer not null,
  date datetime(6),
  primary key (siteId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
ALTER TABLE user_details ADD deletionDate datetime(6);
ALTER TABLE user_details ADD avatarName varchar(255);
CREATE TABLE user_site_email_notifications (
  adminAIThreadsNotifications bit,
  adminNotifications bit,
  adminRatingsNotifications bit,
  commentAdded bit,
  commentAddedNeedsModeration bit,
  commentApproved bit,
  commentDeleted bit,
  commentEdited bit,
  commentRejected bit,
  commentReopened bit,
  commentReply bit,
  commentResolved bit,
  commentRestored bit,
  id integer not null auto_increment,
  memberCommentResolved bit,
  moderatorNotifications bit,
  pageComment bit,
  siteDeleted bit,
  siteEdited bit,
  siteId integer,
  userId integer,
  userNotifications bit,
  versionAdded bit,
  versionDeleted bit,
  versionEdited bit,
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
ALTER TABLE users ADD organizationId integer;
ALTER TABLE users ADD organizationRole varchar(255);
CREATE TABLE versions (
  chatBotDebugModeEnabled bit not null,
  chatBotEnabled bit not null,
  feedbackComponentInstallationDebugModeEnabled bit not null,
  isDeleted bit,
  searchSummaryEnabled bit not null,
  semanticSearchEnabled bit not null,
  showCommentsForAllVersions bit,
  showCommentsForOlderVersions bit,
  siteId integer,
  textSearchEnabled bit not null,
  versionId integer not null auto_increment,
  installDate bigint not null,
  minVisibleVersion varchar(255),
  textSearchLanguage varchar(255),
  version varchar(255),
  primary key (versionId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

ALTER TABLE avangate_subscriptions ADD CONSTRAINT UK_avangate_subscriptions_subscriptionId UNIQUE (subscriptionId);
ALTER TABLE ldap_credentials ADD CONSTRAINT UK_ldap_credentials_userId UNIQUE (userId);
ALTER TABLE organization_subscriptions ADD CONSTRAINT UK_organization_subscriptions_organizationId UNIQUE (organizationId);
ALTER TABLE platform_credentials ADD CONSTRAINT UK_platform_credentials_userId UNIQUE (userId);
ALTER TABLE text_search_index ADD CONSTRAINT UK_text_search_index_versionId UNIQUE (versionId);
ALTER TABLE user_details ADD CONSTRAINT UK_user_details_userId UNIQUE (userId);

-- The internal organization, whose anonymous user stands for the readers who do not sign in and
-- whose deleted user takes over the comments of removed accounts.
INSERT INTO organizations (organizationId, name, state) VALUES ('com.valtevik.feedback:internal', 'com.valtevik.feedback:internal', 'active');
UPDATE users SET organizationId = (SELECT id FROM organizations WHERE organizationId = 'com.valtevik.feedback:internal'),
  organizationRole = 'ROLE_ORGANIZATION_MEMBER' WHERE email = 'userdeleted@userdeleted.com';
INSERT INTO users (name, email, organizationId, organizationRole)
  SELECT 'Anonymous User', 'anonymous@anonymous.com', id, 'ROLE_ORGANIZATION_MEMBER' FROM organizations WHERE organizationId = 'com.valtevik.feedback:internal';
INSERT INTO user_details (userId, company, creationDate, role)
  SELECT userId, 'NA', CURRENT_TIMESTAMP, 'ROLE_ANONYMOUS' FROM users WHERE email = 'anonymous@anonymous.com';
