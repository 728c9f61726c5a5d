/*
 * Checks usage and sends page view and subscription notifications under the cloud profile. run
 * clears processed page view data for today, then sums today's page view records per organization
 * and across the platform. It matches those sums against the configured ascending threshold lists
 * and stores each crossed threshold as a PageViewAlarm before notifying the platform admin, so a
 * rerun at the same threshold sends nothing. If a subscription service is present, each
 * subscription ending soon is then compared with its page view limit in three bands, using this
 * month's notification history to avoid repeats.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.PageViewAlarm;
import com.valtevik.feedback.database.entities.PageViewAlarmId;
import com.valtevik.feedback.database.entities.PageViewRecord;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.event.OrganizationPageViewsEvent;
import com.valtevik.webhelp.feedback.event.OrganizationSubscriptionEvent;
import com.valtevik.webhelp.feedback.event.PageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.subscription.OrganizationSubscriptionService;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile("cloud")
public class AnalyticsNotificationTask implements Runnable {

  private static final Logger LOG = LoggerFactory.getLogger(AnalyticsNotificationTask.class);
  
  /**
   * The same 20% serves twice: with a limit of 10000 it gives a margin of 2000, so the bands start
   * at 8000, 10000 and 12000 views. It also sets the day bound for the first band at 80% of
   * monthLength.
   */
  private static final double OVERAGE_RATIO = 0.2;

  @Autowired
  private FeedbackSettings settingsService;

  @Autowired
  private AnalyticsService pageViewService;
  
  @Autowired
  private EventHandler notificationDispatcher;
  
  @Autowired
  private UserServiceImpl userService;

  @Autowired
  private OrganizationService organizationService;
  
  /**
   * Optional bean; when it is absent notifySubscriptionThresholds returns at once and only page
   * view alarms are handled.
   */
  @Autowired(required = false)
  private OrganizationSubscriptionService subscriptionService;
  
  @Override
  public void run() {
    LOG.info("Start analytics notifier task");

    // Start of today is both the deletion cutoff and the page view query start, and it is part of
    // every PageViewAlarmId, so alarms are tracked per day.
    long currentDate = DateUtils.startOfToday();

    deleteProcessedPageViews(currentDate);

    notifyPageViewThresholds(currentDate);
    
    notifySubscriptionThresholds();
    
    LOG.info("Finished analytics notifier task");
  }
  
  private void notifySubscriptionThresholds() {
    if (subscriptionService == null) {
      return;
    }
    
    // Uses the current instant rather than the start of today; every date below is taken in UTC.
    long currentDate = DateUtils.currentTimeMillis();
    for (OrganizationSubscription subscription : subscriptionService.findSubscriptionsEndingSoon(currentDate)) {
      Long startDateMillis = subscription.getStartDate();
      Long endDateMillis = subscription.getEndDate();
      
      LocalDate startDate = Instant.ofEpochMilli(startDateMillis)
          .atOffset(ZoneOffset.UTC)
          .toLocalDate();
      LocalDate endDate = Instant.ofEpochMilli(endDateMillis)
          .atOffset(ZoneOffset.UTC)
          .toLocalDate();
      LocalDate currentLocalDate = Instant.ofEpochMilli(currentDate)
          .atOffset(ZoneOffset.UTC)
          .toLocalDate();
      
      boolean isSubscriptionStartedThisMonth = DateUtils.isSameMonth(startDate, currentLocalDate);
      // The day count returned here is the base for the 80% check of the first band.
      int monthLength = DateUtils.daysLeftInBillingPeriod(startDate, endDate, currentLocalDate,
          isSubscriptionStartedThisMonth, subscription.getStatus());
      // Midnight UTC on the first of the current calendar month; every hasNotificationSince check
      // starts here, so a notification of a given type recorded earlier this month blocks a
      // repeat.
      long millisecondForPeriodStart = currentLocalDate
          .withDayOfMonth(1)
          .atStartOfDay(ZoneOffset.UTC)
          .toInstant()
          .toEpochMilli();

      int organizationId = subscription.getOrganization().getId();
      long pageViewsThisMonth = this.subscriptionService.getPageViewsThisMonth(subscription);
      // Example: a subscription started on the 10th gives 15 on the 25th; one started in an
      // earlier month gives 25 on the 25th.
      int daysPassed = isSubscriptionStartedThisMonth
          ? currentLocalDate.getDayOfMonth() - startDate.getDayOfMonth()
          : currentLocalDate.getDayOfMonth();
          
      long pageViewsLimit = this.subscriptionService.getPageViewsLimit(subscription);
      // Truncated toward zero: a limit of 10000 gives 2000, a limit of 7 gives 1, and any limit
      // below 5 gives 0. With a margin of 0 every band starts at the limit, and the top band,
      // tested first, takes the case.
      long exceededLimitAtStageOne = (long) (pageViewsLimit * OVERAGE_RATIO);

      // If the page views limit is exceeded by the overage ratio or more, send threshold 3 notification
      if (pageViewsThisMonth >= pageViewsLimit + exceededLimitAtStageOne) {
        // Once views reach the top band, only threshold three is considered; the lower bands are
        // not checked in that run.
        if (!this.subscriptionService.hasNotificationSince(organizationId,
                SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, millisecondForPeriodStart)) {
          OrganizationSubscriptionEvent subscriptionThresholdEvent = new OrganizationSubscriptionEvent(
              EventKind.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, settingsService.getServerHostUrl(), subscription);
          notificationDispatcher.handle(subscriptionThresholdEvent);

          subscriptionService.getNotificationSettings(organizationId,
              SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED);
        }

        // If the page views limit is exceeded and threshold 3 is not exceeded
      } else if (pageViewsThisMonth >= pageViewsLimit) {
        // Holds midnight UTC five days before today: on the 20th it is the 15th at 00:00. It only
        // bounds the five-day follow-up check.
        final long fiveDaysFromNow = currentLocalDate
                .minusDays(5)
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli();

        // The first run this month with views at or over the limit, but below the top band, sends
        // threshold two; later runs go on to the follow-up check.
        if (!this.subscriptionService.hasNotificationSince(organizationId,
                SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, millisecondForPeriodStart)) {
          OrganizationSubscriptionEvent subscriptionThresholdEvent = new OrganizationSubscriptionEvent(
              EventKind.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, settingsService.getServerHostUrl(), subscription);
          notificationDispatcher.handle(subscriptionThresholdEvent);

          subscriptionService.getNotificationSettings(organizationId,
              SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED);

          // If the threshold 2 notification was sent at least five days ago and the five days notification was not sent yet
        } else if (!this.subscriptionService.hasNotificationSince(organizationId,
                SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED, millisecondForPeriodStart) &&
                this.subscriptionService.hasNotificationBetween(organizationId,
                        SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED,
                        millisecondForPeriodStart, fiveDaysFromNow)) {
            // Example: with threshold two recorded on the 3rd, a run on the 9th checks the window
            // from the 1st to the 4th, finds that record and sends the follow-up, provided no
            // five-day record exists this month.
            OrganizationSubscriptionEvent subscriptionThresholdEvent = new OrganizationSubscriptionEvent(
                    EventKind.SUBSCRIPTION_FIVE_DAYS_PASSED, settingsService.getServerHostUrl(), subscription);
            notificationDispatcher.handle(subscriptionThresholdEvent);

            subscriptionService.getNotificationSettings(organizationId,
                    SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED);
        }
        // If page views limit is almost reached and threshold 2 is not exceeded
      } else if (pageViewsThisMonth >= pageViewsLimit - exceededLimitAtStageOne) {
        // Only if less than 80% of the billable days have passed
        if (daysPassed < monthLength - (monthLength * OVERAGE_RATIO)) {
          // With monthLength 30 the bound is 24.0. A subscription at 8500 of 10000 views is warned
          // when daysPassed is 20 and no threshold-one record exists this month, but not when
          // daysPassed is 24 or more.
          if (!this.subscriptionService.hasNotificationSince(organizationId,
                  SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED, millisecondForPeriodStart)) {
            OrganizationSubscriptionEvent subscriptionThresholdEvent = new OrganizationSubscriptionEvent(
                EventKind.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED, settingsService.getServerHostUrl(), subscription);
            notificationDispatcher.handle(subscriptionThresholdEvent);

            subscriptionService.getNotificationSettings(organizationId,
                SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED);
          }
        }
      }
    }
  }

  /**
   * Notify subscribed users if page view thresholds were reached. Take the total number of page views aggregated by
   * organization, the highest page view threshold less than the total number of page views and send notifications.
   * 
   * @param startTime The start time of the page views, in milliseconds.
   */
  private void notifyPageViewThresholds(long startTime) {
    /*
     * Get page views per organization, highest threshold less than total number of page views for this one and send a
     * notification.
     */
    List<PageViewRecord> pageViews = pageViewService.getPageViewRecords(startTime);
    
    Map<Integer, Integer> pageViewsPerOrg = countViewsPerOrganization(pageViews);
    
    // The platform total is the sum over all organizations; an empty record list gives 0, which
    // reaches no non-negative threshold.
    Integer platformPageViewsTotal = pageViewsPerOrg.values().stream().reduce(0, Integer::sum);
    
    Integer reachedThreshold = findHighestReachedThreshold(platformPageViewsTotal,
        settingsService.getPlatformPageviewsAlarmThresholds());
    
    // The platform admin receives both events, and its organization id keys the platform alarm.
    User listener =  userService.findPlatformAdmin();

    if (reachedThreshold != null) {
      PageViewAlarmId id = new PageViewAlarmId(listener.getOrganization().getId(), startTime,
              "PLATFORM_PAGE_VIEWS");
      
      PageViewAlarm alarm = new PageViewAlarm(id, reachedThreshold);
      // A stored alarm only counts when its threshold matches. Crossing a higher threshold later
      // the same day therefore saves and notifies again, while a rerun at the same threshold does
      // neither.
      if (!alarmExists(alarm)) {
        pageViewService.saveAlarm(alarm);
        
        // Initialize the event object for notifications.
        PageViewsExceededEvent notification = new PageViewsExceededEvent(EventKind.PLATFORM_PAGE_VIEWS_EXCEEDED,
            settingsService.getServerHostUrl(), 
            listener,
            reachedThreshold);
        
        // Send notification to subscribed users.
        notificationDispatcher.handle(notification);
        
      }
    }
    
    /*
     * Get page views per organization, highest threshold less than total number of page views for each organization
     * and send a notification.
     */
    Map<String, Integer> pageViewAlarms = new HashMap<>();
    
    List<Integer> organizationPageViewThresholds = settingsService.getOrganizationPageviewsAlarmThresholds();
    for (Map.Entry<Integer, Integer> entry : pageViewsPerOrg.entrySet()) {
      Integer organizationId = entry.getKey();
      
      Integer organizationThreshold = findHighestReachedThreshold(entry.getValue(), organizationPageViewThresholds);
      if (organizationThreshold != null) {
        // The key combines the organization, today's start and the type name, so each organization
        // gets one alarm id per day.
        PageViewAlarmId id = new PageViewAlarmId(organizationId, startTime, "ORGANIZATION_PAGE_VIEWS");
        
        PageViewAlarm alarm = new PageViewAlarm(id, organizationThreshold);
        if (!alarmExists(alarm)) {
          pageViewService.saveAlarm(alarm);
          
          // If the organization is not found, the alarm is still saved but the organization is
          // left out of the event.
          organizationService.getOrganizationById(organizationId).ifPresent(organization -> 
            pageViewAlarms.put(organization.getOrganizationId(), organizationThreshold));
        }
      }
    }
    
    // Every organization with a new alarm in this run goes into one event for the platform admin,
    // keyed by the string organization id.
    if (!pageViewAlarms.isEmpty()) {
      OrganizationPageViewsEvent notification = new OrganizationPageViewsEvent(EventKind.ORGANIZATION_PAGE_VIEWS_EXCEEDED,
          settingsService.getServerHostUrl(), 
          listener, 
          pageViewAlarms);
      
      notificationDispatcher.handle(notification);
    }
  }
  
  /**
   * Fetches the alarms that findProcessedPageViews returns for the given start time and passes
   * that list to deletePageViews.
   */
  private void deleteProcessedPageViews(long startTime) {
    List<PageViewAlarm> processedPageViews = pageViewService.findProcessedPageViews(startTime);
    pageViewService.deletePageViews(processedPageViews);
  }
  
  /**
   * Sums view counts per numeric organization id: records (1, 5), (1, 3) and (2, 4) give {1=8,
   * 2=4}; an empty list gives an empty map.
   */
  private static Map<Integer, Integer> countViewsPerOrganization(List<PageViewRecord> pageViews) {
    Map<Integer, Integer> pageViewsPerOrg = new HashMap<>();
    
    for (PageViewRecord pv : pageViews) {
      Integer organizationId = pv.getOrganizationId();
      Integer currentViews = pageViewsPerOrg.get(organizationId);
      if (currentViews == null) {
        currentViews = pv.getViewCount();
      } else {
        currentViews = Integer.valueOf(currentViews.intValue() + pv.getViewCount());
      }
      
      pageViewsPerOrg.put(organizationId, currentViews);
    }
    
    return pageViewsPerOrg;
  }
  
  /**
   * Check if the alarm was triggered.
   * 
   * @param alarm
   *          The alarm.
   * @return <code>true</code> if the alarm exists.
   */
  private boolean alarmExists(PageViewAlarm alarm) {
    boolean exists = false;
    
    PageViewAlarm previous = pageViewService.findAlarm(alarm.getId());
    // A missing alarm, or one stored with a different threshold, counts as absent.
    if (previous != null && alarm.getThreshold().equals(previous.getThreshold())) {
      exists = true;
    }
    
    return exists;
  }
  
  /**
   * Find the highest reached threshold from a sorted list of thresholds.
   * 
   * @param pageViews The number of page views.
   * @param thresholds The list of thresholds. It is sorted ascending.
   * 
   * @return The highest reached threshold.
   */
  private static Integer findHighestReachedThreshold(Integer pageViews, List<Integer> thresholds) {
    // Needs the list sorted ascending and compares strictly: with [1000, 5000, 10000], 5000 views
    // give 1000, 5001 give 5000, and 500 give null, as does an empty list.
    Integer reachedThreshold = null;
    
    for (Integer threshold : thresholds) {
      if (pageViews > threshold) {
        reachedThreshold = threshold;
      } else {
        // If we didn't reach this threshold, then all the others are higher.
        break;
      }
    }
    
    return reachedThreshold;
  }
}
