/*
 * Computes millisecond time windows, as (min, max) pairs, that select which subscriptions are due
 * a given kind of notification. Each method is a switch over SubscriptionNotificationsType built
 * from DAY_MILLIS and the SubscriptionLimits day counts (SHORT 7, MEDIUM 14, LONG 60, MAX 83).
 * getWindowFromNow gives absolute bounds around the current clock, getRelativeTimeWindow gives the
 * same bounds as offsets with no clock, and getSubscriptionTimeWindow anchors its bounds on a
 * subscription's end date. The methods share no state besides the constant and can be called in
 * any order. Types with no matching case yield (0, 0).
 */
package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.LongPair;

/**
 * 
 * Utility for computing time ranges for when notifications must be sent. 
 * 
 *
 */
public class NotificationWindowCalculator {

  /**
   * One day, in milliseconds.
   */
  private static final long DAY_MILLIS = 86400000L;

  /**
   * 
   * @param eventType the type of event. 
   * @return the Time Window from the time of calculation for which an event of this type 
   * should be selected for sending a notification to the current user/organizations. Used 
   * for immediate events. 
   */
  public LongPair getWindowFromNow(SubscriptionNotificationsType eventType) {
    // The clock is read once so that both bounds are measured from the same instant.
    long nowTime = DateUtils.currentTimeMillis();
    
    // These zeros are what the default branch returns, so an unhandled event type gives the empty
    // window (0, 0).
    long minTime = 0;
    long maxTime = 0;
    
    switch (eventType) {
    
    case PAID_SUBSCRIPTION_EXPIRED:
    case TRIAL_SUBSCRIPTION_EXPIRED:
      // Selects the past 24 hours, that is, subscriptions whose expiry fell within the last day.
      minTime = nowTime - DAY_MILLIS;
      maxTime = nowTime;
      break;

    case TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS:
      // With SHORT_PERIOD_DAYS = 7 this is [now - 8 days, now - 7 days]: a one-day slice whose
      // newer edge lies exactly seven days back.
      minTime = nowTime - ((SubscriptionLimits.SHORT_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = nowTime - (SubscriptionLimits.SHORT_PERIOD_DAYS * DAY_MILLIS);
      break;   

      
    case PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS:
      // With MEDIUM_PERIOD_DAYS = 14 this gives [now - 15 days, now - 14 days].
      minTime = nowTime - ((SubscriptionLimits.MEDIUM_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = nowTime - (SubscriptionLimits.MEDIUM_PERIOD_DAYS * DAY_MILLIS);
      break;      

    case TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
    case PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
      // Selects the coming 24 hours, for expiries that have not happened yet.
      minTime = nowTime;
      maxTime = nowTime + DAY_MILLIS;
      break;

    case TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS:
      // The day counts here are literals, not SubscriptionLimits values, giving [now + 6 days, now
      // + 7 days].
      minTime = nowTime + (6 * DAY_MILLIS);
      maxTime = nowTime + (7 * DAY_MILLIS);
      break;      
           

    case PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS:
      // Gives the one-day slice [now + 13 days, now + 14 days].
      minTime = nowTime + (13 * DAY_MILLIS);
      maxTime = nowTime + (14 * DAY_MILLIS);
      break;

    case TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION:
    case PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION:
      // With LONG_PERIOD_DAYS = 60 this gives [now - 61 days, now - 60 days].
      minTime = nowTime - ((SubscriptionLimits.LONG_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = nowTime - (SubscriptionLimits.LONG_PERIOD_DAYS * DAY_MILLIS);
      break;

    case TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION:
    case PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION:
      // With MAX_PERIOD_DAYS = 83 this gives [now - 84 days, now - 83 days].
      minTime = nowTime - ((SubscriptionLimits.MAX_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = nowTime - (SubscriptionLimits.MAX_PERIOD_DAYS * DAY_MILLIS);
      break;
    
     default:  
      // For the other enum types no notification window applies, so the empty default interval is returned.
      break;
    }

    // The pair is built with the lower bound first in every case, including the default.
    return new LongPair(minTime, maxTime);
  }

  
  /**
   * 
   * @param eventType the type of event. 
   * 
   * @return the Time Window from the expiry time of the subscription event type for which an event of this type 
   * should be selected for sending a notification at a certain time after it.
   * 
   */
  public LongPair getRelativeTimeWindow(SubscriptionNotificationsType eventType) {
    
    // Each case matches the one in getWindowFromNow with the nowTime term removed, so adding the
    // current time to both bounds reproduces that method's window. For example,
    // TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS gives [-8 days, -7 days], which is [-691200000,
    // -604800000].
    long minTime = 0;
    long maxTime = 0;
    
    switch (eventType) {
    
    case PAID_SUBSCRIPTION_EXPIRED:
    case TRIAL_SUBSCRIPTION_EXPIRED:
      // A negative offset means the bound lies before the anchor time. This case covers the day
      // that ends at the anchor.
      minTime = - DAY_MILLIS;
      maxTime = 0;
      break;

    case TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS:
      minTime = - ((SubscriptionLimits.SHORT_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = - (SubscriptionLimits.SHORT_PERIOD_DAYS * DAY_MILLIS);
      break;   

      
    case PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS:
      minTime = - ((SubscriptionLimits.MEDIUM_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = - (SubscriptionLimits.MEDIUM_PERIOD_DAYS * DAY_MILLIS);
      break;      

    case TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
    case PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
      // Zero to one day after the anchor; this matches the 'expires in less than a day' window.
      minTime = 0;
      maxTime = DAY_MILLIS;
      break;

    case TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS:
      minTime = (6 * DAY_MILLIS);
      maxTime = (7 * DAY_MILLIS);
      break;      
           

    case PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS:
      minTime = (13 * DAY_MILLIS);
      maxTime = (14 * DAY_MILLIS);
      break;

    case TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION:
    case PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION:
      minTime = - ((SubscriptionLimits.LONG_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = - (SubscriptionLimits.LONG_PERIOD_DAYS * DAY_MILLIS);
      break;

    case TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION:
    case PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION:
      minTime = - ((SubscriptionLimits.MAX_PERIOD_DAYS + 1) * DAY_MILLIS);
      maxTime = - (SubscriptionLimits.MAX_PERIOD_DAYS * DAY_MILLIS);
      break;
    
     default:  
      // For the other enum types no notification window applies, so the empty default interval is returned.
      break;
    }

    return new LongPair(minTime, maxTime);
  }
  
  
  /**
   * Anchors every window on activeSubscription.getEndDate(), with the signs reversed from the
   * other two methods: an event checked ahead of now becomes a window before the end date, and the
   * reverse. The subscription is dereferenced only inside matched cases, so an unmatched type
   * returns (0, 0) without touching it.
   */
  public LongPair getSubscriptionTimeWindow(SubscriptionNotificationsType eventType, OrganizationSubscription activeSubscription) {
    
    long minTime = 0;
    long maxTime = 0;
    
    switch (eventType) {
    
    case PAID_SUBSCRIPTION_EXPIRED:
    case TRIAL_SUBSCRIPTION_EXPIRED:
      // Covers the first day after the end date, [end, end + 1 day].
      minTime = activeSubscription.getEndDate();
      maxTime = activeSubscription.getEndDate() + DAY_MILLIS;
      break;

    case TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS:
      // Unlike the one-day slices elsewhere, this spans from 7 to 60 days after the end date.
      minTime = activeSubscription.getEndDate() + (SubscriptionLimits.SHORT_PERIOD_DAYS * DAY_MILLIS);
      maxTime = activeSubscription.getEndDate() + (SubscriptionLimits.LONG_PERIOD_DAYS * DAY_MILLIS);
      break;   

      
    case PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS:
      // Spans [end + 14 days, end + 60 days].
      minTime = activeSubscription.getEndDate() + (SubscriptionLimits.MEDIUM_PERIOD_DAYS * DAY_MILLIS);
      maxTime = activeSubscription.getEndDate() + (SubscriptionLimits.LONG_PERIOD_DAYS * DAY_MILLIS);
      break;      

    case TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
    case PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
      // Covers the last day before the end date, [end - 1 day, end].
      minTime = activeSubscription.getEndDate() - DAY_MILLIS;
      maxTime = activeSubscription.getEndDate();
      break;

    case TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS:
      minTime = activeSubscription.getEndDate() - (SubscriptionLimits.SHORT_PERIOD_DAYS * DAY_MILLIS);
      // With SHORT_PERIOD_DAYS = 7 the window is [end - 7 days, end - 6 days].
      maxTime = activeSubscription.getEndDate() - ((SubscriptionLimits.SHORT_PERIOD_DAYS - 1) * DAY_MILLIS);
      break;      
           

    case PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS:
      minTime = activeSubscription.getEndDate() - (SubscriptionLimits.MEDIUM_PERIOD_DAYS * DAY_MILLIS);
      // With MEDIUM_PERIOD_DAYS = 14 the window is [end - 14 days, end - 13 days].
      maxTime = activeSubscription.getEndDate() - ((SubscriptionLimits.MEDIUM_PERIOD_DAYS - 1) * DAY_MILLIS);
      break;

    case TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION:
    case PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION:
      // Spans [end + 60 days, end + 83 days], which directly follows the 7- and 14-day windows
      // above.
      minTime = activeSubscription.getEndDate() + (SubscriptionLimits.LONG_PERIOD_DAYS * DAY_MILLIS);
      maxTime = activeSubscription.getEndDate() + (SubscriptionLimits.MAX_PERIOD_DAYS * DAY_MILLIS);
      break;

    case TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION:
    case PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION:
      minTime = activeSubscription.getEndDate() + (SubscriptionLimits.MAX_PERIOD_DAYS * DAY_MILLIS);
      // The upper bound is 83 + 7 days, so the window is [end + 83 days, end + 90 days].
      maxTime = activeSubscription.getEndDate() + (SubscriptionLimits.MAX_PERIOD_DAYS * DAY_MILLIS)
          + (SubscriptionLimits.SHORT_PERIOD_DAYS * DAY_MILLIS);
      break;
    
     default:  
      // For the other enum types no notification window applies, so the empty default interval is returned.
      break;
    }

    return new LongPair(minTime, maxTime);
  }
  
}
