/*
 * Runs only in the cloud profile as a scheduled job that moves organizations through subscription
 * lifecycle stages. It sends warnings before and after trial and paid subscriptions end, and
 * follow-up messages a configured number of days after the end. Finally it expires organizations
 * whose latest subscription has passed its end date. Each stage asks
 * OrganizationSubscriptionService for the subscriptions due for one notification type. The
 * expiration stages narrow them to organizations that have at least one site, and for paid plans
 * to those not auto-renewing, then build an OrganizationSubscriptionEvent per subscription for the
 * EventHandler. run fixes the order: notifications first, then follow-ups, then suspension.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.CorporateSubscriptionPageViews;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationState;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SubscriptionHistoryAction;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.OrganizationSubscriptionEvent;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.subscription.OrganizationSubscriptionService;
import com.valtevik.webhelp.feedback.subscription.SubscriptionHistoryService;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Task in charge of checking the subscriptions and verify if is close or already expired date for all organizations.
 */
@Component
@Profile("cloud")
public class SubscriptionExpirationTask implements Runnable {

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(SubscriptionExpirationTask.class);

  /**
   * Configuration settings.
   */
  @Autowired
  private FeedbackSettings configuration;

  /**
   * The organization subscription service.
   */
  @Autowired
  private OrganizationSubscriptionService subscriptionService;

  /**
   * Event handler.
   */
  @Autowired
  private EventHandler notificationDispatcher;

  /**
   * The service to add subscription records to the history.
   */
  @Autowired
  private SubscriptionHistoryService subscriptionHistoryService;

  /**
   * Gets the sites of an organization.
   */
  @Autowired
  private SiteService organizationSiteRepository;

  /**
   * User service.
   */
  @Autowired
  private UserServiceImpl currentUserService;

  /**
   * Organization service.
   */
  @Autowired
  private OrganizationService organizationService;

  @Override
  public void run() {
    // The stages are plain sequential calls with no exception handling, so an exception in one
    // stage ends run before any later stage, including suspension.
    log.info("Check subscription expiration date task started.");
    // Notify about the subscription expirations
    checkTrialSubscriptions();
    checkPaidSubscriptions();

    log.info("Check subscription expiration date task finished.");

    log.info("Check subscription to send follow up email.");
    // Check for follow-up notifications for subscriptions that have ended.
    sendFollowUpNotifications();

    log.info("Check subscription to send follow up email.");
    // Suspend the expired organizations
    suspendExpiredOrganizations();
  }

  /**
   * Suspend the expired organizations.
   */
  private void suspendExpiredOrganizations() {
    Iterable<Organization> organizations = this.organizationService.getOrganizations(false);
    // Without a platform admin the whole method does nothing, so no organization is expired on
    // that run.
    User adminUser = this.currentUserService.findPlatformAdmin();
    if (adminUser != null) {
      // The organizationId for the platform admin user.
      String adminOrganizationId = adminUser.getOrganization().getOrganizationId();
      for (Organization organization : organizations) {
        // The admin's own organization is never expired, whatever the state of its subscription.
        if (adminOrganizationId.equals(organization.getOrganizationId())) {
          continue;
        }

        Optional<OrganizationSubscription> latestByOrganization =
            this.subscriptionService.findLatestByOrganizationId(organization.getId());

        // Organizations with no subscription at all are left unchanged.
        if (latestByOrganization.isPresent()) {
          Long endDate = latestByOrganization.get().getEndDate();
          // Strictly after the end date: at exactly endDate the organization is still kept.
          if (DateUtils.currentTimeMillis() > endDate) {
            // Organizations already EXPIRED or DELETED are skipped, so expireOrganization is only
            // called when the state would actually change.
            if (!OrganizationState.EXPIRED.getState().equals(organization.getState())
                && !OrganizationState.DELETED.getState().equals(organization.getState())) {
              this.organizationService.expireOrganization(organization.getOrganizationId());
            }
          }
        }
      }
    }
  }

  /**
   * Send the follow up notifications for the subscriptions that ended the configured number of days ago.
   */
  private void sendFollowUpNotifications() {
    long now = DateUtils.currentTimeMillis();
    // The window is one day wide and ends emailFollowupDaysToWait days ago. With a value of 3,
    // start is now minus 4 days (345,600,000 ms) and end is now minus 3 days (259,200,000 ms), so
    // only subscriptions that ended between 4 and 3 days ago are picked up. The 1000L literal
    // makes the multiplication long.
    long last24HoursStartTime = now - (configuration.getEmailFollowupDaysToWait() + 1) * 1000L * 60 * 60 * 24;

    long last24HoursEndTime = now - configuration.getEmailFollowupDaysToWait() * 1000L * 60 * 60 * 24;

    LongPair dateRange = new LongPair(last24HoursStartTime, last24HoursEndTime);
    List<OrganizationSubscription> followUpSubscriptions =
        subscriptionService.findSubscriptionsEndingBetween(dateRange);
    // filterSubscriptionsWithoutFollowUp narrows the list; unlike the expiration stages, this path
    // applies neither the site filter nor the auto-renew filter.
    List<OrganizationSubscription> paidFollowUpSubscriptions =
        subscriptionService.filterSubscriptionsWithoutFollowUp(followUpSubscriptions);
    sendNotifications(paidFollowUpSubscriptions, EventKind.FOLLOW_UP,
        SubscriptionNotificationsType.FOLLOW_UP);
  }

  /**
   * Check the trial subscriptions.
   */
  private void checkTrialSubscriptions() {
    // Each trial stage repeats the same steps: query, then the site filter with isTrial true so
    // auto-renewing subscriptions are not excluded, then send. The EventKind and notification type
    // are matched pair by pair.
    List<OrganizationSubscription> subscriptions = subscriptionService.findSubscriptionsToNotify(
        SubscriptionPlanStatus.TRIAL, SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS);
    sendNotifications(filterBySiteExistence(subscriptions, true),
        EventKind.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.TRIAL,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY);
    sendNotifications(filterBySiteExistence(subscriptions, true),
        EventKind.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.TRIAL,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED);
    // The expired-trial stage dispatches no event; for each remaining subscription it only calls
    // getNotificationSettings with the organization id and the TRIAL_SUBSCRIPTION_EXPIRED type,
    // and its return value is not used.
    List<OrganizationSubscription> trialSubscriptionsAndOrganizationsWithSitesAssigned =
        filterBySiteExistence(subscriptions, true);
    trialSubscriptionsAndOrganizationsWithSitesAssigned
        .forEach(subscription -> subscriptionService.getNotificationSettings(
            subscription.getOrganization().getId(),
            SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED));

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.TRIAL,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS);
    sendNotifications(filterBySiteExistence(subscriptions, true),
        EventKind.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS);

    // Send email notifications before deleting the organization of a trial subscription.
    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.TRIAL,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION);
    // The deletion-warning stages share EventKind values with the paid flow; only the
    // SubscriptionNotificationsType tells trial and paid apart.
    sendNotifications(filterBySiteExistence(subscriptions, true),
        EventKind.ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.TRIAL,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION);
    sendNotifications(filterBySiteExistence(subscriptions, true),
        EventKind.ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT,
        SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION);
  }

  /**
   * Check the paid subscriptions.
   */
  private void checkPaidSubscriptions() {
    // Paid stages pass isTrial false, so subscriptions with auto-renew enabled are dropped before
    // the site check.
    List<OrganizationSubscription> subscriptions =
        subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.PAID,
            SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS);
    sendNotifications(filterBySiteExistence(subscriptions, false),
        EventKind.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.PAID,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY);
    sendNotifications(filterBySiteExistence(subscriptions, false),
        EventKind.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.PAID,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED);

    List<OrganizationSubscription> paidSubscriptionsAndOrganizationsWithSitesAssigned =
        filterBySiteExistence(subscriptions, false);

    // For each expired paid subscription an INTERRUPTED history entry is written before
    // getNotificationSettings is called, and no event is dispatched in this stage.
    paidSubscriptionsAndOrganizationsWithSitesAssigned.forEach(subscription -> {
      // Save a history record for the interrupted paid subscription.
      Integer subscriptionId = subscription.getId();
      // Page views stay null unless the subscription carries corporate values, so non-corporate
      // plans record a null count.
      Long numberOfPageViews = null;
      CorporateSubscriptionPageViews corporateValues = subscription.getCorporateValues();
      if (corporateValues != null) {
        numberOfPageViews = corporateValues.getPageViews();
      }
      subscriptionHistoryService.recordHistory(subscriptionId, subscription.getPlan(),
          SubscriptionHistoryAction.INTERRUPTED, numberOfPageViews, null);

      subscriptionService.getNotificationSettings(subscription.getOrganization().getId(),
          SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED);
    });

    // Send email notifications before deleting the organization of a paid subscription.
    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.PAID,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS);
    sendNotifications(filterBySiteExistence(subscriptions, false),
        EventKind.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.PAID,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION);
    sendNotifications(filterBySiteExistence(subscriptions, false),
        EventKind.ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_MONTH_BEFORE_ORGANIZATION_DELETION);

    subscriptions = subscriptionService.findSubscriptionsToNotify(SubscriptionPlanStatus.PAID,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION);
    sendNotifications(filterBySiteExistence(subscriptions, false),
        EventKind.ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT,
        SubscriptionNotificationsType.PAID_SUBSCRIPTION_ALREADY_EXPIRED_ONE_WEEK_BEFORE_ORGANIZATION_DELETION);
  }

  /**
   * Keep only subscriptions without auto renew.
   *
   * @param notAutoRenewSubscriptions The not-filtered list.
   * @return a list with subscriptions which are not auto renew.
   */
  private static List<OrganizationSubscription> excludeAutoRenewing(
      List<OrganizationSubscription> notAutoRenewSubscriptions) {
    // A subscription passes when it has no auto-renew details at all or its details report
    // auto-renew disabled. The result is a new list and the input list is not modified.
    List<OrganizationSubscription> onlyAutoRenew = notAutoRenewSubscriptions
        .stream()
        .filter(subscription -> subscription.getAvangateSubscriptionDetails() == null
            || !subscription.getAvangateSubscriptionDetails().getIsAutoRenewEnabled())
        .collect(Collectors.toList());
    return onlyAutoRenew;
  }

  /**
   * Filter a list of subscriptions by the existence of corresponding site for matching organizations.
   *
   * @param subscriptions List of subscription to filter.
   * @param isTrial       <code>true</code> if the subscriptions are trial ones.
   * @return The filtered subscriptions. Only the ones, matching subscriptions with organizations that have sites assigned.
   */
  private List<OrganizationSubscription> filterBySiteExistence(List<OrganizationSubscription> subscriptions,
      boolean isTrial) {
    // For trials the input list itself feeds the stream; for paid subscriptions the auto-renew
    // filter runs first.
    List<OrganizationSubscription> filterOutResult = subscriptions;
    // Use all subscriptions if they are trial
    if (!isTrial) {
      // Exclude  auto-renewing
      filterOutResult = excludeAutoRenewing(subscriptions);
    }

    return filterOutResult.stream()
        .filter(
            trialSubscription -> {
              // Each subscription costs one site lookup for its organization, even when several
              // subscriptions share an organization.
              Iterable<Site> optionalSite = organizationSiteRepository
                  .getSitesPaged(trialSubscription.getOrganization().getId(), false);

              // The whole Iterable is counted, although one site is enough to keep the
              // subscription. An organization with zero sites drops its subscription; for example,
              // three subscriptions where one organization has no sites yield two.
              long nbSites = StreamSupport.stream(optionalSite.spliterator(), false).count();
              return nbSites > 0;
            }

        )
        .collect(Collectors.toList());
  }

  /**
   * Send notifications to corresponding site admins regarding the subscriptions.
   *
   * @param subscriptions list of subscription to notify.
   * @param eventKind     kind of notification.
   * @param type          the subscription notification type.
   */
  private void sendNotifications(List<OrganizationSubscription> subscriptions, EventKind eventKind, SubscriptionNotificationsType type) {
    // A null list is tolerated and an empty one sends nothing.
    if (subscriptions != null) {
      for (OrganizationSubscription subscription : subscriptions) {
        OrganizationSubscriptionEvent notification = new OrganizationSubscriptionEvent(eventKind, configuration.getServerHostUrl(), subscription);
        // getNotificationSettings runs for the organization and type before the event is handed to
        // the dispatcher, once per subscription.
        subscriptionService.getNotificationSettings(subscription.getOrganization().getId(), type);
        notificationDispatcher.handle(notification);
      }
    }
  }
}
