package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.OrganizationSubscriptionNotifications;
import com.valtevik.feedback.database.entities.OrganizationSubscriptionNotificationsId;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionNotificationsReposiotry;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.LongPair;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * This bean exists only under the "cloud" profile, so anything injecting it must run under that
 * profile too.
 */
@Service
@Profile("cloud")
public class SubscriptionNotificationService {  
  @Autowired
  private OrganizationSubscriptionNotificationsReposiotry notificationsRepository;

  /**
   * Checks if a notification exists for an organization.
   * 
   * @param orgID     The organization ID.
   * @param notifType The type of notification.
   * 
   * @return <code>true</code> if the organization has such a notification.
   */
  public boolean hasNotification(Integer orgID, SubscriptionNotificationsType notifType) {
    return existsNotification(orgID, notifType);
  }

  /**
   * Checks if a notification exists for an organization between two dates.
   * 
   * @param orgID     The organization ID.
   * @param notifType The type of notification.
   * @param from      lower bound in milliseconds.
   * @param to        upper bound in milliseconds.
   * 
   * @return <code>true</code> if the organization has such a nofication.
   */
  public boolean hasNotificationBetween(Integer orgID, SubscriptionNotificationsType notifType, long from, long to) {
    // Notifications are keyed by organization plus type, so each organization holds at most one
    // notification per type. Both date bounds are inclusive.
    OrganizationSubscriptionNotificationsId id = new OrganizationSubscriptionNotificationsId(orgID, notifType);
    return notificationsRepository.existsByIdAndDateGreaterThanEqualAndDateLessThanEqual(id, from, to);
  }

  /**
   * Create a notification of a certain type for an organization.
   * 
   * @param orgID     The organization ID.
   * @param notifType The type of notification.
   * 
   * @return The saved notification.
   */
  public OrganizationSubscriptionNotifications createNotification(Integer orgID, SubscriptionNotificationsType notifType) {
    // Saving with an existing organization/type key replaces that notification's date with the
    // current time.
    OrganizationSubscriptionNotificationsId id = new OrganizationSubscriptionNotificationsId(orgID, notifType);

    OrganizationSubscriptionNotifications notification = new OrganizationSubscriptionNotifications(id,
        DateUtils.currentTimeMillis());

    return notificationsRepository.save(notification);
  }

  /**
   * Delete all page view notifications for a subscription.
   * 
   * @param subscription The subscription.
   */
  public void deletePageViewNotifications(OrganizationSubscription subscription) {
    List<SubscriptionNotificationsType> notifTypes = SubscriptionNotificationsType.getPageViewTypes();
    // Only the page-view types are removed; trial and paid notifications stay.
    notificationsRepository.deleteByIdOrganizationIdAndIdNotificationTypeIn(subscription.getOrganization().getId(), notifTypes);
  }
  
  /**
   * Checks if a notification exists for an organization.
   * 
   * @param orgID     The organization ID.
   * @param notifType The type of notification.
   * 
   * @return <code>true</code> if the organization has such a notification.
   */
  public boolean existsNotification(Integer orgID, SubscriptionNotificationsType notifType) {
    OrganizationSubscriptionNotificationsId id = new OrganizationSubscriptionNotificationsId(orgID, notifType);
    // Ignores the date, unlike hasNotificationSince and hasNotificationBetween.
    return notificationsRepository.existsById(id);
  }

  /**
   * Checks if a notification exists for an organization since a given time.
   * 
   * @param orgID     The organization ID.
   * @param notifType The type of notification.
   * @param since     the time in ms to check from.
   * 
   * @return <code>true</code> if such a notification was found.
   */
  public boolean hasNotificationSince(Integer orgID, SubscriptionNotificationsType notifType, long since) {
    return notificationsRepository
        .existsByIdAndDateGreaterThanEqual(new OrganizationSubscriptionNotificationsId(orgID, notifType), since);
  }

  /**
   * Checks if any notification is due for a certain subscription.
   * 
   * @param subscription The subscription.
   * 
   * @return <code>true</code> if any notification was already sent or needs to be
   *         sent.
   */
  public boolean needsNotification(OrganizationSubscription subscription) {
    // Short-circuits, so the threshold lookups run only when the expiry check is false.
    return isExpiryNotificationDue(subscription) || isThresholdNotificationDue(subscription);
  }
  
  /**
   * Checks if an expiry notification is due for a certain subscription.
   * <p>
   * For trials, looks for an expiry notification dated 7 to 8 days after expiry;
   * for paid subscriptions, one dated 14 to 15 days after expiry.
   * 
   * @param subscription The subscription.
   * 
   * @return <code>true</code> if any expiry notification is due for the given
   *         subscription.
   */
  public boolean isExpiryNotificationDue(OrganizationSubscription subscription) {
    boolean expirationNotificationNededForTrial = false;

    if (subscription.getStatus() == SubscriptionPlanStatus.TRIAL) {
      // The end date is unboxed, so a null end date throws a NullPointerException.
      Long expirationTime = subscription.getEndDate();
      // The window is [end + 7 days, end + 8 days] in ms. For example, 7 days is 24*60*60*1000*7 =
      // 604,800,000 ms. The 1000L keeps the arithmetic in long.
      long oneDayAfterNotCreated = expirationTime + 24*60*60*1000L*7 ;
      long oneDayBeforeNotCreated = expirationTime + 24*60*60*1000L*8;

      boolean sevenDaysExpiryNotWasCreated = hasNotificationBetween(subscription.getOrganization().getId(), 
          SubscriptionNotificationsType.TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS, 
          oneDayAfterNotCreated, 
          oneDayBeforeNotCreated);
      
      expirationNotificationNededForTrial = sevenDaysExpiryNotWasCreated;
    } else {
      Long expirationTime = subscription.getEndDate();
      // The paid window is [end + 14 days, end + 15 days]; 14 days is 1,209,600,000 ms.
      long oneDayAfterNotCreated = expirationTime + 24*60*60*1000L*14;
      long oneDayBeforeNotCreated = expirationTime + 24*60*60*1000L*15;
      
      boolean twoWeeksExpiryNotWasCreated = hasNotificationBetween(subscription.getOrganization().getId(), 
          SubscriptionNotificationsType.PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS, 
          oneDayAfterNotCreated, 
          oneDayBeforeNotCreated);    
      
      expirationNotificationNededForTrial = twoWeeksExpiryNotWasCreated;
    }
    
    return expirationNotificationNededForTrial;
  }
  
  /**
   * Checks if page view notification is due for a certain subscription.
   * <p>
   * Looks for a threshold-exceeded or a five-days-passed notification
   * dated within the current month.
   * 
   * @param subscription The subscription.
   * 
   * @return <code>true</code> if any page view notification is due for the given
   *         subscription.
   */
  public boolean isThresholdNotificationDue(OrganizationSubscription subscription) {
    // Month bounds are computed in UTC from DateUtils.currentTimeMillis(), not from the system
    // zone.
    LocalDate now = Instant.ofEpochMilli(DateUtils.currentTimeMillis())
        .atOffset(ZoneOffset.UTC)
        .toLocalDate();
    LocalDateTime currentStartOfMonth = now
        .with(TemporalAdjusters.firstDayOfMonth())
        .atStartOfDay();
    // The window ends at 23:59:59.000 on the last day of the month. Because the bound is
    // inclusive, later milliseconds of that second fall outside.
    LocalDateTime currentEndOfMonth = now
        .with(TemporalAdjusters.lastDayOfMonth())
        .atTime(23, 59, 59);
    
    // The notification date is in unix ms, so the month boundaries are converted to UTC ms as well.
    boolean hasThresholdConditionNotification = 
        hasNotificationBetween(
            subscription.getOrganization().getId(), 
            SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, 
            currentStartOfMonth.toInstant(ZoneOffset.UTC).toEpochMilli(), 
            currentEndOfMonth.toInstant(ZoneOffset.UTC).toEpochMilli());
    
    boolean hasTimeoutNotification = 
        hasNotificationBetween(
            subscription.getOrganization().getId(), 
            SubscriptionNotificationsType.SUBSCRIPTION_FIVE_DAYS_PASSED, 
            currentStartOfMonth.toInstant(ZoneOffset.UTC).toEpochMilli(), 
            currentEndOfMonth.toInstant(ZoneOffset.UTC).toEpochMilli());
    
    return hasThresholdConditionNotification || hasTimeoutNotification;
  }

  /**
   * Fetches the page view notification of this month with the highest type
   * and the notification of the subscription's type (either trial or paid)
   * with the highest type that falls within its time window.
   * 
   * @param subscription The subscription whose notification are fetched.
   * 
   * @return A list containing up to two notifications.
   */
  public List<OrganizationSubscriptionNotifications> getPageViewNotifications(OrganizationSubscription subscription) {
    List<OrganizationSubscriptionNotifications> notifications = new ArrayList<>();
    // A null subscription yields an empty list instead of an exception.
    if (subscription != null) {
      Optional<OrganizationSubscriptionNotifications> pageViewNotif = 
          notificationsRepository.findByIdOrganizationIdAndIdNotificationTypeIn(
              subscription.getOrganization().getId(), SubscriptionNotificationsType.getPageViewTypes()).stream()
              .filter(notification -> {
                // "Now" is recomputed for each notification, so the month bounds can shift if
                // evaluation crosses a month boundary.
                LocalDate now = Instant.ofEpochMilli(DateUtils.currentTimeMillis())
                    .atOffset(ZoneOffset.UTC)
                    .toLocalDate();
                LocalDateTime currentStartOfMonth = now
                    .with(TemporalAdjusters.firstDayOfMonth())
                    .atStartOfDay();
                LocalDateTime currentEndOfMonth = now
                    .with(TemporalAdjusters.lastDayOfMonth())
                    .atTime(23, 59, 59);
                
                LocalDateTime notificationDate = Instant.ofEpochMilli(notification.getDate())
                    .atOffset(ZoneOffset.UTC)
                    .toLocalDateTime();
                // Both bounds are strict, so a notification dated exactly 00:00:00.000 on day 1 is
                // excluded. hasNotificationBetween would include it.
                return notificationDate.isAfter(currentStartOfMonth) && notificationDate.isBefore(currentEndOfMonth);
              })
              .max((a, b) -> a.getId().getNotificationType().compareTo(b.getId().getNotificationType()));
      List<OrganizationSubscriptionNotifications> allSubscriptionTypeNotifications;
      // Any status other than TRIAL is treated as paid.
      if (subscription.getStatus() == SubscriptionPlanStatus.TRIAL) {
        allSubscriptionTypeNotifications = notificationsRepository.findByIdOrganizationIdAndIdNotificationTypeIn(
            subscription.getOrganization().getId(), SubscriptionNotificationsType.getTrialTypes());
      } else {
        allSubscriptionTypeNotifications = notificationsRepository.findByIdOrganizationIdAndIdNotificationTypeIn(
            subscription.getOrganization().getId(), SubscriptionNotificationsType.getPaidTypes());        
      }
      
      // Each notification is checked against the window computed for its own type.
      NotificationWindowFilter subscriptionTypeFilter = new NotificationWindowFilter(subscription);
      Optional<OrganizationSubscriptionNotifications> typeNotif = 
          allSubscriptionTypeNotifications.stream().filter(subscriptionTypeFilter)
          .max((a, b) -> a.getId().getNotificationType().compareTo(b.getId().getNotificationType()));
      
      // The page-view notification, when present, always comes first in the list.
      if (pageViewNotif.isPresent()) {
        notifications.add(pageViewNotif.get());
      }
      if (typeNotif.isPresent()) {
        notifications.add(typeNotif.get());
      }
    }

    return notifications;
  }
  
  /**
   * Find all notifications of a given type for some organizations.
   * 
   * @param organizationIds Ids of the organizations that notifications are
   *                        searched for.
   * @param notificationType The type of the notifications.
   * 
   * @return A list having a notification for every organization of this type that had one.
   */
  public List<OrganizationSubscriptionNotifications> findNotifications(List<Integer> organizationIds,
      SubscriptionNotificationsType notificationType) {
    // Organizations without a notification of this type are simply absent from the result.
    return notificationsRepository.findByIdOrganizationIdInAndIdNotificationType(organizationIds, notificationType);
  }
  
  /**
   * Deletes all notifications for an organization.
   * 
   * @param organizationId ID of the organization that notifications will be deleted for.
   */
  public void deleteNotifications(Integer organizationId) {
    notificationsRepository.deleteByIdOrganizationId(organizationId);
  }
  
  /**
   * Accepts notifications whose date lies strictly inside the time window
   * computed for their type and the subscription.
   */
  private static class NotificationWindowFilter implements Predicate<OrganizationSubscriptionNotifications> {
    private NotificationWindowCalculator period;
    private OrganizationSubscription subscription;
    
    NotificationWindowFilter(OrganizationSubscription subscription) {
      this.subscription = subscription;
      // One calculator is created per filter and reused for every notification tested.
      period = new NotificationWindowCalculator();
    }
    
    @Override
    public boolean test(OrganizationSubscriptionNotifications toFilter) {
      LongPair window = period.getSubscriptionTimeWindow(toFilter.getId().getNotificationType(), 
          subscription);
      // The first window value is the lower bound and the second the upper bound. A date equal to
      // either bound is rejected.
      return (toFilter.getDate() > window.getFirst() && toFilter.getDate() < window.getSecond());
    }
    
  }
  
}
