/*
 * Builds the important-message objects shown for subscription notifications. Two static tables
 * turn a notification type's enum name into a title identifier and a message identifier. The
 * single-type converter then adds an action identifier and, for some types, date or day-count
 * parameters computed from the subscription end time. The list overload runs the single-type
 * converter once per stored notification and passes the subscription's end date for every entry.
 * The removal date depends on the injected settings, so the converters need a Spring-managed
 * instance, while the enterprise non-admin message uses no state.
 */
package com.valtevik.webhelp.feedback.user.notification;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.OrganizationSubscriptionNotifications;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * DTO converter for important messages
 *
 */
@Component
public class ImportantMessageDTOConverter {

  /**
   * Read only in the expired-type branch of the single-type converter, where its
   * organization-expired-day count sets how far after the subscription end the removal date falls.
   */
  @Autowired
  private FeedbackSettings applicationPreferences;

  /**
   * Keyed by the enum constant's name() string rather than the constant, so every lookup goes
   * through type.name(); it is private and written only in the second static block.
   */
  private static final Map<String, String> NOTIFICATION_TO_MESSAGE_MAP;
  /**
   * Filled in the first static block; several notification types share one title, so the mapping
   * is not one-to-one and cannot be inverted to recover the type.
   */
  private static final Map<String, String> NOTIFICATION_TO_TITLE_MAP;

  static {
    NOTIFICATION_TO_TITLE_MAP = new HashMap<>();
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS.name(),
        "paid_subscription_expires_in_14_days_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY.name(),
        "paid_subscription_expires_in_less_than_a_day_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED.name(),
        "paid_subscription_expired_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS.name(),
        "paid_subscription_expired_for_14_days_title");

    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS.name(),
        "trial_subscription_expires_in_7_days_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY.name(),
        "trial_subscription_expires_in_less_than_a_day_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED.name(),
        "trial_subscription_expired_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS.name(),
        "trial_subscription_expired_for_7_days_title");
    // Subscription limits notifications
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED.name(),
        "subscription_threshold_one_exceeded_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED.name(),
        "subscription_threshold_two_exceeded_title");
    // The third threshold and the five-days-passed type share this title but keep separate message
    // identifiers in the message table.
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED.name(),
        "subscription_page_views_maximum_limit_exceeded_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED.name(),
        "subscription_page_views_maximum_limit_exceeded_title");

    // The two enterprise types get distinct titles here but share one message identifier in the
    // message table.
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.ENTERPRISE_PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS.name(),
        "platform_admin_enterprise_paid_subscription_expired_14_days_ago_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.ENTERPRISE_TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS.name(),
        "platform_admin_enterprise_trial_subscription_expired_7_days_ago_title");

    // Notifications sent before the organization deletion reuse the "expired for 14 days" title
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION.name(),
        "paid_subscription_expired_for_14_days_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION.name(),
        "paid_subscription_expired_for_14_days_title");

    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION.name(),
        "paid_subscription_expired_for_14_days_title");
    NOTIFICATION_TO_TITLE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION.name(),
        "paid_subscription_expired_for_14_days_title");
  }
  static {
    NOTIFICATION_TO_MESSAGE_MAP = new HashMap<>();
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS.name(),
        "paid_subscription_expires_in_14_days");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY.name(),
        "paid_subscription_expires_in_less_than_a_day");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED.name(),
        "paid_subscription_expired");
    // Shared by the expired-for-grace-period types and the four pre-deletion types, so for those
    // types the message identifier alone does not show which case fired.
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS.name(),
        "subscription_expired_for_grace_period_days");

    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS.name(),
        "trial_subscription_expires_in_7_days");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY.name(),
        "trial_subscription_expires_in_less_than_a_day");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED.name(),
        "trial_subscription_expired");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS.name(),
        "subscription_expired_for_grace_period_days");
    // Subscription limits notifications
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED.name(),
        "subscription_threshold_one_exceeded");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED.name(),
        "subscription_threshold_two_exceeded");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED.name(),
        "subscription_threshold_three_exceeded");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED.name(),
        "subscription_five_days_passed");

    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.ENTERPRISE_PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS.name(),
        "platform_admin_enterprise_subscription_expired_message");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.ENTERPRISE_TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS.name(),
        "platform_admin_enterprise_subscription_expired_message");

    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION.name(),
        "subscription_expired_for_grace_period_days");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION.name(),
        "subscription_expired_for_grace_period_days");

    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION.name(),
        "subscription_expired_for_grace_period_days");
    NOTIFICATION_TO_MESSAGE_MAP.put(SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION.name(),
        "subscription_expired_for_grace_period_days");
  }

  /**
   * Builds one message for a notification type; subscriptionEnd is in milliseconds, since the
   * current time is subtracted from it and it is shifted by day counts of 86,400,000 ms. A null
   * type fails at type.name() with a NullPointerException.
   */
  public ImportantMessageDTO convertFromSubscriptionNotifications(SubscriptionNotificationsType type,
                                                                  long subscriptionEnd) {
    ImportantMessageDTO importantMessageDTO = new ImportantMessageDTO();
    // Both lookups return null for a type absent from its table, and the DTO then carries a null
    // identifier rather than failing.
    importantMessageDTO.setTitleId(NOTIFICATION_TO_TITLE_MAP.get(type.name()));
    importantMessageDTO.setMessageId(NOTIFICATION_TO_MESSAGE_MAP.get(type.name()));

    // According to the organization expired days specified in the config add an additional message to the
    // important message response that specifies the date when the organization will be removed.
    if (type == SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS
        || type == SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED ||
        type == SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION ||
        type == SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION ||
        type == SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS
        || type == SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED ||
        type == SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION ||
        type == SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION){
      // Only the eight expired, expired-for-grace-period and pre-deletion types listed in the
      // condition reach here, and each of them gets this same removal message identifier.
      importantMessageDTO
          .setAdditionalMessageId("organization_will_be_removed");

      // One day is 86,400,000 ms, so 30 configured days give a delay of 2,592,000,000 ms; the long
      // literal makes the product long arithmetic, so it does not overflow int.
      long delayMillis = applicationPreferences.getOrganizationExpiredDays() * (24 * 3600 * 1000L);
      // The removal date is the subscription end plus that delay, so an end of 1,000,000,000 ms
      // with 30 days gives 3,592,000,000 ms, boxed to Long for the parameter object.
      importantMessageDTO
          .setAdditionalMessageParam(new AdditionalMessageParamDTO(Long.valueOf(subscriptionEnd + delayMillis), true));
    }

    /**
     * Add the action name id to the important message.
     */
    if (SubscriptionNotificationsType.getTrialTypes().contains(type)) {
      // The trial set is checked before the paid set, so trial membership decides the identifier
      // if a type is in both.
      importantMessageDTO.setActionNameId("subscribe");
    } else if (SubscriptionNotificationsType.getPaidTypes().contains(type)) {
      importantMessageDTO.setActionNameId("renew");
    } else {
      // Every type outside both the trial and the paid set falls through to this identifier.
      importantMessageDTO.setActionNameId("upgrade");
    }

    if (type == SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS
        || type == SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS) {
      // Integer division truncates the remaining time to whole days and the +1 counts the partial
      // day: 1,000,000,000 ms remaining gives 11 + 1 = 12. A small negative remainder truncates
      // toward zero, so up to one day past the end still shows 1.
      long daysUntilSubscriptionRemainsActive = ((subscriptionEnd - DateUtils.currentTimeMillis())
          / (24 * 3600 * 1000L) + 1);
      // Unlike the other branches, this one fills the title parameter, as a string, instead of the
      // message parameter.
      importantMessageDTO
          .setTitleParam(new AdditionalMessageParamDTO(String.valueOf(daysUntilSubscriptionRemainsActive)));
    } else if (type == SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED) {
      // Seven days is 604,800,000 ms, so this date is the subscription end plus one week; the
      // offset is fixed here, unlike the configured delay used for the removal date.
      Long expirationDate = subscriptionEnd + 7 * 24 * 3600 * 1000L;
      importantMessageDTO.setMessageParam(new AdditionalMessageParamDTO(expirationDate, true));
    } else if(type == SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED) {
      // Fourteen days is 1,209,600,000 ms; the int product 14 * 24 * 3600 = 1,209,600 fits in an
      // int before the multiplication by the long literal.
      Long expirationDate = subscriptionEnd + 14 * 24 * 3600 * 1000L;
      importantMessageDTO.setMessageParam(new AdditionalMessageParamDTO(expirationDate, true));
    }

    // A type that matched none of the conditions above returns with just its title, message and
    // action identifiers.
    return importantMessageDTO;
  }

  /**
   * Converts a list of subscription notifications to a list of important messages
   */
  public List<ImportantMessageDTO> convertFromSubscriptionNotifications(
      List<OrganizationSubscriptionNotifications> organizationNotifications, OrganizationSubscription organizationSubscription) {
    // Presized to the input size; the output keeps the input order, one entry per notification,
    // and an empty input gives an empty list.
    List<ImportantMessageDTO> importantMessages = new ArrayList<>(organizationNotifications.size());

    for (OrganizationSubscriptionNotifications nextNotification : organizationNotifications) {
      // The type is read from each notification's composite id, while the end date comes from the
      // single subscription argument, so every entry in one call is computed against the same end
      // date.
      ImportantMessageDTO importantMessageDTO = convertFromSubscriptionNotifications(nextNotification.getId().getNotificationType(),
          organizationSubscription.getEndDate());

      importantMessages.add(importantMessageDTO);
    }

    return importantMessages;
  }

  /**
   * Returns fixed title and message identifiers with no action identifier or parameters,
   * independent of any subscription state; a new object is created on each call.
   */
  public ImportantMessageDTO getEnterpriseNonAdminMessages() {
    ImportantMessageDTO importantMessageDTO = new ImportantMessageDTO();
    importantMessageDTO
        .setTitleId("non_admin_enterprise_subscription_expired_title");
    importantMessageDTO
        .setMessageId("non_admin_enterprise_subscription_expired_message");
    return importantMessageDTO;
  }
}
