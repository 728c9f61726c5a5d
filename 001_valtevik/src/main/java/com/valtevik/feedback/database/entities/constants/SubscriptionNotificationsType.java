/*
 * Kinds of subscription notification. Three static helpers sort them into page-view, trial and
 * paid groups. Each helper builds a new mutable ArrayList on every call, in insertion order, so
 * callers may change the result freely. FOLLOW_UP belongs to none of the three groups, and any new
 * constant only joins a group once it is added to the matching helper.
 */
package com.valtevik.feedback.database.entities.constants;

import java.util.ArrayList;
import java.util.List;

public enum SubscriptionNotificationsType {
  TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS,
  TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY,
  TRIAL_SUBSCRIPTION_EXPIRED,
  TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS,
  TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION,
  TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION,
  PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS,
  PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY,
  PAID_SUBSCRIPTION_EXPIRED,
  PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS,
  PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION,
  PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION, 
  SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED, 
  SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, 
  SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, 
  SUBSCRIPTION_FIVE_DAYS_PASSED, FOLLOW_UP, 
  
  ENTERPRISE_PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS,
  ENTERPRISE_TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS;
  
  /**
   * Returns the three threshold-exceeded types followed by SUBSCRIPTION_FIVE_DAYS_PASSED, four
   * entries in all.
   */
  public static List<SubscriptionNotificationsType> getPageViewTypes() {
    List<SubscriptionNotificationsType> types = new ArrayList<>();
    types.add(SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED);
    types.add(SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED);
    types.add(SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED);
    types.add(SUBSCRIPTION_FIVE_DAYS_PASSED);
    return types;
  }

  /**
   * Returns the six trial types in timeline order, from the 7-day warning to the
   * one-week-before-deletion notice, plus the enterprise 7-day-expired type, seven entries in all.
   */
  public static List<SubscriptionNotificationsType>  getTrialTypes() {
    List<SubscriptionNotificationsType> types = new ArrayList<>();
    types.add(TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS);
    types.add(TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY);
    types.add(TRIAL_SUBSCRIPTION_EXPIRED);
    types.add(TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS);
    types.add(TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION);
    types.add(TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION);    
    
    types.add(ENTERPRISE_TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS);
    return types;
  }
  
  /**
   * Mirrors getTrialTypes for paid plans: the six paid types plus the enterprise 14-day-expired
   * type, seven entries.
   */
  public static List<SubscriptionNotificationsType>  getPaidTypes() {
    List<SubscriptionNotificationsType> types = new ArrayList<>();
    types.add(PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS);
    types.add(PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY);
    types.add(PAID_SUBSCRIPTION_EXPIRED);
    types.add(PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS);
    types.add(PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION);
    types.add(PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION);    
    
    types.add(ENTERPRISE_PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS);
    return types;
  }
}
