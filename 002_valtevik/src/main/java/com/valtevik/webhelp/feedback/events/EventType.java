package com.valtevik.webhelp.feedback.events;

/**
 * The type of the event, to know what to expect from it.
 * 
 *
 */
public enum EventType {
  /**
   * A new message was added by anyone in the system.
   */
  MESSAGE_ADDED("message-added"),
  
  /**
   * A new message was both approved and added by anyone in the system.
   */
  MESSAGE_ADDED_APPROVED("message-added-approved"),
  
  /**
   * A new reply was added as an answer to an existing message.
   */
  REPLY_ADDED("reply-added"),
    
  /**
   * A new reply was both approved and added as an answer to an existing message.
   */
  REPLY_ADDED_APPROVED("reply-added-approved"),
  
  /**
   * The text of a message was edited.
   */
  MESSAGE_EDITED("message-edited"),
  
  /**
   * The text of a message was edited and approved simultaneously.
   */
  MESSAGE_EDITED_APPROVED("message-edited-approved"),
  
  /**
   * A message was approved
   */
  MESSAGE_APPROVED("message-approved"),
  
  /**
   * A reply to a specific message thread was approved.
   */
  REPLY_APPROVED("reply-approved"),
  
  /**
   * A message was moved to the trash.
   */
  MESSAGE_MOVED_TO_TRASH("message-moved-to-trash"),
  
  /**
   * A message was rejected.
   */
  MESSAGE_REJECTED("message-rejected"),
  
  /**
   * A message was restored from the trash.
   */
  MESSAGE_RESTORED("message-restored"),
  
  /**
   * A message was marked as resolved.
   */
  MESSAGE_RESOLVED("message-resolved"),
  
  /**
   * A message was marked as reopened.
   */
  MESSAGE_REOPENED("message-reopened"),
  
  /**
   * A site was edited in the system.
   */
  SITE_EDITED("site-edited"),
  
  /**
   * A site was deleted from the system.
   */
  SITE_DELETED("site-deleted"),
  
  /**
   * Site ownership transfer.
   */
  SITE_TRANSFER_OWNERSHIP("site-transfer-ownership"),
  
  /**
   * A version was added in the system.
   */
  VERSION_ADDED("version-added"),
  
  /**
   * A version was deleted in the system.
   */
  VERSION_DELETED("version-deleted"),
  
  /**
   * A version was edited.
   */
  VERSION_EDITED("version-edited"),
  
  /**
   * An user was registered.
   */
  USER_REGISTERED("user-registered"),
  
  /**
   * A user was registered from the layer of the comments applications.
   */
  USER_REGISTERED_FROM_COMMENTS_APP("user-registered-comments-application"),
  
  /**
   * An user is already registered.
   */
  USER_ALREADY_REGISTERED("user-already-registered"),
  
  /**
   * An user received the admin role.
   */
  USER_ROLE_CHANGED_ADMIN("user-role-changed-admin"),
  
  /**
   * An user received the banned role.
   */
  USER_ROLE_CHANGED_BANNED("user-role-changed-banned"),
  
  /**
   * An user received the moderator role.
   */
  USER_ROLE_CHANGED_MODERATOR("user-role-changed-moderator"),
  
  /**
   * An user received the trusted role.
   */
  USER_ROLE_CHANGED_TRUSTED("user-role-changed-trusted"),
  
  /**
   * An user received the user role.
   */
  USER_ROLE_CHANGED_USER("user-role-changed-user"),
  
  /**
   * An user reset the password.
   */
  USER_RESET_PASSWORD("user-reset-password"),
  
  /**
   * An owner or moderator of a project replied to a message
   */
  OWNER_REPLY("owner-reply"),
  
  /**
   * A site has exceeded the maximum threshold of page views.
   */
  PLATFORM_PAGE_VIEWS_EXCEEDED("platform-page-views-exceeded"),
  
  /**
   * An organization has exceeded the maximum threshold of page views.
   */
  ORGANIZATION_PAGE_VIEWS_EXCEEDED("organization-page-views-exceeded"),
  
  /**
   * A trial subscription is close to expiring.
   * Multiple recipients can get this type of notification.
   */
  TRIAL_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE("trial-subscription-is-close-to-expire"),
  
  /**
   * A trial subscription will expire in 1 day.
   * Multiple recipients can get this type of notification.
   */
  TRIAL_SUBSCRIPTION_EXPIRES_IN_ONE_DAY("trial-subscription-expires-in-one-day"),
  
  /**
   * A trial subscription has expired.
   * Multiple recipients can get this type of notification.
   */
  TRIAL_SUBSCRIPTION_EXPIRED("trial-subscription-expired"),
  
  /**
   * A paid subscription is close to expiring.
   * Multiple recipients can get this type of notification.
   */
  PAID_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE("paid-subscription-is-close-to-expire"),
  
  /**
   * A paid subscription will expire in 1 day.
   * Multiple recipients can get this type of notification.
   */
  PAID_SUBSCRIPTION_EXPIRES_IN_ONE_DAY("paid-subscription-expires-in-one-day"),
  
  /**
   * A paid subscription has expired.
   * Multiple recipients can get this type of notification.
   */
  PAID_SUBSCRIPTION_EXPIRED("paid-subscription-expired"),
  
  /**
   * The first threshold of organization accounts was exceeded.
   */
  SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED("subscription-threshold-one-exceeded"),
  
  /**
   * The second threshold of organization accounts was exceeded.
   */
  SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED("subscription-threshold-two-exceeded"),
  
  /**
   * The third threshold of organization accounts was exceeded.
   */
  SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED("subscription-threshold-three-exceeded"),
  
  /**
   * The subscription has been updated.
   */
  SUBSCRIPTION_UPDATE("subscription-update"),
  
  /**
   * Five days have passed since the subscription ended.
   */
  SUBSCRIPTION_FIVE_DAYS_PASSED("subscription-five-days-passed"),
  
  /**
   * Follow-up notification.
   */
  FOLLOW_UP("follow-up"),
  
  
  /**
   * Invalid webhook.
   */
  INVALID_WEBHOOK_EVENT("invalid-webhook-event"),
  
  
  /**
   * Recover organization ids.
   */
  USER_RECOVER_ORGANIZATIONS_IDS("recover-organizations-ids"),
  
  /**
   * Organization user invitation.
   */
  ORGANIZATION_USER_INVITATION("organization-user-invitation"),
  
  /**
   * Organization user role changed.
   */
  ORGANIZATION_USER_ROLE_CHANGED("organization-user-role-changed"),
  
  /**
   * Page Ratings
   */
  PAGE_RATINGS_EVENT("page-ratings-event"),
  

  /**
   * Contact Technical Support
   */
  CONTACT_TECHNICAL_SUPPORT_EVENT("contact-technical-support-event"),
  

  /**
   * One month before the permanent deletion. 
   */
  ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT("one-month-before-permanent-deletion"),
  

  /**
   * One week before the permanent deletion. 
   */
  ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT("one-week-before-permanent-deletion"),
  

  /**
   * AI Threads
   */
  AI_THREADS_EVENT("ai-threads-event");

  
  /**
   * The external identifier, as written in "typeOfEvent" in the payloads documented on the event
   * classes. It does not always follow the constant name. USER_REGISTERED_FROM_COMMENTS_APP maps
   * to "user-registered-comments-application" and USER_RECOVER_ORGANIZATIONS_IDS maps to
   * "recover-organizations-ids". The permanent deletion constants drop their "_EVENT" suffix.
   * Never derive the identifier from name().
   */
  private final String value;
  
  
  /**
   * Each constant supplies its string here. All values are currently distinct, so mapping a string
   * back to a constant stays one-to-one only while new entries keep them unique.
   */
  private EventType(String value) {
    // Final and set once, so a constant's string cannot change at runtime.
    this.value = value;
  }
  
  /**
   * @return The value of the enum entry.
   */
  public String getValue() {
    // Use this, not name() or toString(), wherever the type is written out. Renaming a constant
    // leaves the value unchanged, but editing the string changes the identifier every event of
    // that type carries.
    return value;
  }
}
