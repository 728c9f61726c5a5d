package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.PageViewAlarm;
import com.valtevik.feedback.database.entities.PageViewAlarmId;
import com.valtevik.feedback.database.entities.PageViewRecord;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.EventDispatcher;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.event.OrganizationSubscriptionEvent;
import com.valtevik.webhelp.feedback.event.UserCountsEvent;
import com.valtevik.webhelp.feedback.event.UserIdEvent;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.subscription.SubscriptionService;
import com.valtevik.webhelp.feedback.user.UserService;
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

/**
 * Active only under the "cloud" profile. Each run prunes old page view alarms, then sends page
 * view notifications, then subscription notifications.
 */
@Component
@Profile("cloud")
public class AnalyticsNotifierTask implements Runnable {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(AnalyticsNotifierTask.class);

	/**
   * Ratio of the subscription tier used as notification threshold.
   */
  private static final double THRESHOLD_RATIO = 0.20;


  /**
	 * The configuration of the server.
	 */
	@Autowired
	private FeedbackSettings configService;

	@Autowired
	private PageViewStatisticsService analyticsService;

	@Autowired
	private EventDispatcher notificationService;

	@Autowired
	private UserService userService;
	
	@Autowired
	private OrganizationService organizationService;

	@Autowired(required = false)
	private SubscriptionService subscriptionService;

	@Override
	public void run() {
    logger.info("Start analytics notifier task");

    /*
     * Remove the old page view alarms and notify if a new threshold was reached.
     */
    long since = DateUtils.startOfMonthsAgo(0);
    
    // Remove old page view alarms
    persistPageViews(since);
    
    // Notify if a new threshold was reached
    notifyPageViewThresholds(since);
    
    // Notify if a new subscription threshold was reached
    notifySubscriptionThresholds();
    
    logger.info("Finished analytics notifier task");
  }
	
	/**
	 * Notify if subscription thresholds were reached.
	 */
	private void notifySubscriptionThresholds() {
	  // The subscription service is optional (required = false). Without it, subscription
	  // notifications are skipped entirely.
	  if (subscriptionService != null) {
	    long currentTime = DateUtils.currentTimeMillis();
	    List<OrganizationSubscription> orgsSubscriptions = subscriptionService.getActiveSubscriptions(currentTime);
	    
	    for (OrganizationSubscription orgSubscription : orgsSubscriptions) {
				Long subscriptionStartDate = orgSubscription.getStartDate();
				Long subscriptionEndDate = orgSubscription.getEndDate();
				// All dates are taken in UTC, so day numbers and month boundaries do not depend on
				// the server time zone.
				LocalDate startDate = Instant.ofEpochMilli(subscriptionStartDate)
																		 .atOffset(ZoneOffset.UTC)
																		 .toLocalDate();
				LocalDate endDate = Instant.ofEpochMilli(subscriptionEndDate)
											  				 .atOffset(ZoneOffset.UTC)
											  				 .toLocalDate();
				LocalDate currentDate = Instant.ofEpochMilli(currentTime)
											  				 .atOffset(ZoneOffset.UTC)
											  				 .toLocalDate();
				
				boolean sameMonth = DateUtils.isSameMonth(startDate, currentDate);
														
				int daysOfSubscription = DateUtils.daysLeftInBillingPeriod(startDate, endDate, currentDate, sameMonth, orgSubscription.getStatus());														  		
				// Epoch milliseconds of UTC midnight on the first of the current month. A
				// notification recorded since then counts as already sent this month.
				long firstDayCurrentMonth = currentDate.withDayOfMonth(1)
										        					 .atStartOfDay(ZoneOffset.UTC)
										        					 .toInstant()
										        					 .toEpochMilli();	
				Integer orgId = orgSubscription.getOrganization().getId();
				long subscriptionTraffic = subscriptionService.getSubscriptionTraffic(orgSubscription);
				
				/*
				 *  Days of subscription usage in the current month.
				 *  
				 *  If is NOT the same month, the current day of the month is used.
				 *  If IS the same month, the start day is substracted from the current day.
				 */
				int daysLeft = !sameMonth ? (currentDate.getDayOfMonth()) 
																: (currentDate.getDayOfMonth() - startDate.getDayOfMonth());
				
				long orgSubscriptionTier = subscriptionService.getSubscriptionTier(orgSubscription);
				// The threshold is 20% of the tier, truncated. A tier of 1000 gives 200, so the
				// bands start at 800, 1000 and 1200. A tier of 7 gives 1 (1.4 truncated).
				long orgThreshold = (long) (orgSubscriptionTier * THRESHOLD_RATIO);
				
			  // Bands are checked from the highest down, so at most one band acts per run. Traffic
			  // of 1200 on a 1000 tier triggers only the highest band.
			  if (subscriptionTraffic >= orgSubscriptionTier + orgThreshold) {
					/*
					 * Tier exceeded by more than the threshold.
					 */
					
          // Check if notification already send this month
          if (!subscriptionService.isNotificationSent(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, firstDayCurrentMonth)) {
            
            // Each notification type is sent at most once per month. The record is saved only
            // after dispatch returns, so a dispatch that throws is tried again on the next run.
            OrganizationSubscriptionEvent orgSubsNotification = new OrganizationSubscriptionEvent(
                EventType2.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED,
                configService.getServerHostUrl(),
                orgSubscription
                );
            
            notificationService.dispatch(orgSubsNotification);
            
            // We persist the fact that the notification was sent
            subscriptionService.saveNotification(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED);
          }
      } else if (subscriptionTraffic >= orgSubscriptionTier) {
      	/*
      	 * Send a notification if tier is exceeded and, once five days have passed since the tier exceeded 
      	 * notification of this month, send the five days notification. 
      	 */
      	long fiveDaysAgo = currentDate.minusDays(5)
      															  .atStartOfDay(ZoneOffset.UTC)
      															  .toInstant()
      															  .toEpochMilli();
      	
      	
        // Check if notification already send this month
        if (!subscriptionService.isNotificationSent(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, firstDayCurrentMonth)) {
          OrganizationSubscriptionEvent orgSubsNotification = new OrganizationSubscriptionEvent(
              EventType2.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED,
              configService.getServerHostUrl(), 
              orgSubscription
              );	 
          
          notificationService.dispatch(orgSubsNotification);
          
          // We persist the fact that the notification was sent
          subscriptionService.saveNotification(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED);
        } else if (!subscriptionService.isNotificationSent(orgId, SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED, firstDayCurrentMonth)
            // Check if the tier exceeded notification was sent this month, at least five days ago
            && subscriptionService.isNotificationSentBetween(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, firstDayCurrentMonth, fiveDaysAgo)) {
          // Sent only if the tier-exceeded notice was recorded between month start and UTC
          // midnight five days ago, and this one has not been sent this month.
          OrganizationSubscriptionEvent fiveDaysNotification = new OrganizationSubscriptionEvent(
              EventType2.SUBSCRIPTION_FIVE_DAYS_PASSED,
              configService.getServerHostUrl(), 
              orgSubscription
              );
	
          notificationService.dispatch(fiveDaysNotification);
          
          // We persist the fact that the notification was sent
          subscriptionService.saveNotification(orgId, SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED);	          
	      }
      } else if (subscriptionTraffic >= orgSubscriptionTier - orgThreshold
          && daysLeft < daysOfSubscription - daysOfSubscription * THRESHOLD_RATIO
          // Check if notification already send this month
          && !subscriptionService.isNotificationSent(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED, firstDayCurrentMonth)) {
        // Needs traffic of at least tier minus threshold (800 of 1000) and daysLeft below 80% of
        // daysOfSubscription. With 30 days, daysLeft must be under 24.0 (the comparison is done in
        // double).
        OrganizationSubscriptionEvent orgSubsNotification = new OrganizationSubscriptionEvent(
                              EventType2.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED, 
                              configService.getServerHostUrl(),
                              orgSubscription
                            );                
        
        notificationService.dispatch(orgSubsNotification);
        
        // We persist the fact that the notification was sent
        subscriptionService.saveNotification(orgId, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED);
			}
	    }
	  }
	}

	/**
	 * Page views since the given time are summed per organization. The total is checked against
	 * the platform thresholds, and each organization against the organization thresholds.
	 */
	private void notifyPageViewThresholds(long since) {
		List<PageViewRecord> records = analyticsService.getRecordsSince(since);
		Map<Integer, Integer> viewsPerOrganization = aggregateViewsByOrganization(records);

		// An empty map sums to 0, so no platform threshold is found.
		Integer viewsTotal = viewsPerOrganization.values().stream()
		    .reduce(0, Integer::sum);

		Integer platformPageviewsAlarmThreshold = findThreshold(
		    viewsTotal, configService.getPlatformPageviewsAlarmThresholds());
		// The super admin receives both events, and its organization id keys the platform alarm.
		User superAdmin = userService.getSuperAdmin();

		if (platformPageviewsAlarmThreshold != null) {
			// The alarm id combines organization, period start and scope, so each month and scope
			// is tracked separately.
			PageViewAlarmId platformId = new PageViewAlarmId(
			    superAdmin.getOrganization().getId(),
			    since,
			    "PLATFORM_PAGE_VIEWS");
			PageViewAlarm platformScope = new PageViewAlarm(platformId, platformPageviewsAlarmThreshold);
			// The alarm is saved before dispatch, so later runs treat it as sent whatever the
			// dispatch outcome.
			if (!isAlarmAlreadySent(platformScope)) {
				analyticsService.saveAlarm(platformScope);
				UserIdEvent platformEvent = new UserIdEvent(
				    EventType2.PLATFORM_PAGE_VIEWS_EXCEEDED,
				    configService.getServerHostUrl(),
				    superAdmin, platformPageviewsAlarmThreshold);
				notificationService.dispatch(platformEvent);
			}
		}

		// Keyed by the organization's getOrganizationId() value. All organizations that crossed a
		// new threshold go into one event.
		Map<String, Integer> organizationExceededThreshold = new HashMap<>();
		List<Integer> orgThresholds = configService.getOrganizationPageviewsAlarmThresholds();
		for (Map.Entry<Integer, Integer> entry : viewsPerOrganization.entrySet()) {
			Integer organizationId = entry.getKey();

			Integer orgPageviews = entry.getValue();
			Integer organizationThreshold = findThreshold(orgPageviews, orgThresholds);

			if (organizationThreshold != null) {
				PageViewAlarmId id = new PageViewAlarmId(
				    organizationId,
				    since,
				    "ORGANIZATION_PAGE_VIEWS");
				PageViewAlarm orgAlarmScope = new PageViewAlarm(id, organizationThreshold);
				if (!isAlarmAlreadySent(orgAlarmScope)) {
				  analyticsService.saveAlarm(orgAlarmScope);

					// If the organization is not found, its alarm is still saved but it is left
					// out of the event.
					organizationService.getOrganizationById(organizationId).ifPresent(o ->
							organizationExceededThreshold.put(o.getOrganizationId(), organizationThreshold));
				}
			}
		}

		// No event is sent when no organization crossed a new threshold.
		if (!organizationExceededThreshold.isEmpty()) {
			UserCountsEvent orgEvent = new UserCountsEvent(
					EventType2.ORGANIZATION_PAGE_VIEWS_EXCEEDED,
					configService.getServerHostUrl(),
					superAdmin, organizationExceededThreshold);
			notificationService.dispatch(orgEvent);
		}
	}

	/**
	 * Removes the page view alarms older than the given time.
	 */
	private void persistPageViews(long since) {
		// Alarms from before the current period are removed. Only the current period's alarms are
		// then consulted by isAlarmAlreadySent.
		List<PageViewAlarm> oldAlarms = analyticsService
		    .getAlarmsBefore(since);
		analyticsService.deleteAlarms(oldAlarms);
	}

	/**
	 * Sums view counts per organization id. For example, records (1,10), (2,5), (1,3) give {1=13,
	 * 2=5}. An empty list gives an empty map.
	 */
	private static Map<Integer, Integer> aggregateViewsByOrganization(List<PageViewRecord> records) {
		Map<Integer, Integer> map = new HashMap<>();
		for (PageViewRecord record : records) {
			Integer orgId = record.getOrganizationId();
			Integer total = map.get(orgId);
			if (total == null) {
				total = record.getViewCount();
			} else {
				total = total + record.getViewCount();
			}
			map.put(orgId, total);
		}
		return map;
	}

	/**
	 * Checks if the notification was already sent.
	 * 
	 * @param alarm The notification data.
	 * 
	 * @return Indicates the given alarm was already persisted.
	 */
	private boolean isAlarmAlreadySent(PageViewAlarm alarm) {
		boolean alarmExists = false;
		PageViewAlarm existingAlarm = analyticsService.getAlarm(alarm.getId());
		if (existingAlarm != null) {
			// A stored alarm with a different threshold does not count. Crossing a higher
			// threshold in the same period therefore notifies again.
			if (alarm.getThreshold().equals(existingAlarm.getThreshold())) {
				alarmExists = true;
			}
		}
		return alarmExists;
	}

	/**
	 * Finds the highest threshold exceeded by the given value.
	 * 
	 * @param value      The value to check.
	 * @param thresholds The thresholds, in ascending order.
	 * 
	 * @return The last threshold lower than the value or <code>null</code> if none.
	 */
	private static Integer findThreshold(Integer value, List<Integer> thresholds) {
		// The value must be strictly greater than a threshold. With [100, 500, 1000], a value of
		// 500 gives 100, 501 gives 500, and 50 gives null. An empty list gives null.
		Integer threshold = null;
		for (Integer candidate : thresholds) {
			// Stops at the first candidate not below the value, so this is correct only when the
			// thresholds are in ascending order.
			if (value <= candidate) {
				break;
			}
			threshold = candidate;
		}
		return threshold;
	}
}
