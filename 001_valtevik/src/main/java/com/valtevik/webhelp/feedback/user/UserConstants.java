package com.valtevik.webhelp.feedback.user;

/**
 * Fixed identities for built-in accounts. CurrentUserProviderImpl.getAnonymousUser looks up
 * anonymousEmail within internalOrganization, so changing either breaks that lookup for existing
 * data.
 */
public abstract class UserConstants {
  
  /**
   * The email used for anonymous users.
   */
  public static final String anonymousEmail = "anonymous@anonymous.com";

  /**
   * The id of the system user.
   */
  public static final Integer systemUserId = 1;

  /**
   * The organization id of internal users.
   */
  public static final String internalOrganization = "com.valtevik.feedback:internal";

  /**
   * User name assigned to anonymous users.
   */
  public static final String anonymousUserName = "Anonymous User";
  
  /**
   * The email used for deleted users
   */
  public static final String deletedUserEmail = "userdeleted@userdeleted.com";
  /**
   * User name assigned to deleted users.
   */
  public static final String deletedUserName = "User Deleted";
}
