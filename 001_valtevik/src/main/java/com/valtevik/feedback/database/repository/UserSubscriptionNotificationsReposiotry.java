/*
 * Spring Data queries over the per-user notification record, derived from method names, with Id
 * paths reaching the composite key's fields.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.UserSubscriptionNotifications;
import com.valtevik.feedback.database.entities.UserSubscriptionNotificationsId;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserSubscriptionNotificationsReposiotry extends CrudRepository<UserSubscriptionNotifications, UserSubscriptionNotificationsId> {

  void deleteByIdUserId(Integer userId);
  
  /**
   * True only if the row with this exact key has date at or after the given value. Callers can use
   * it to tell whether a notification was already recorded since then.
   */
  boolean existsByIdAndDateGreaterThanEqual(UserSubscriptionNotificationsId id, long date);
  
  /**
   * Both bounds are inclusive. For example, with bounds 100 and 200, a date of 200 matches and 201
   * does not.
   */
  boolean existsByIdAndDateGreaterThanEqualAndDateLessThanEqual(UserSubscriptionNotificationsId id, long startDate, long endDate);
  
  List<UserSubscriptionNotifications> findByIdUserIdAndIdNotificationTypeIn(Integer userId,
      List<SubscriptionNotificationsType> notificationTypes);
      
  /**
   * Deletes only the listed types for one user. An empty list matches no rows.
   */
  void deleteByIdUserIdAndIdNotificationTypeIn(Integer userId,List<SubscriptionNotificationsType> notificationTypes);
  
  /**
   * Batch form: one query fetches a single notification type for many users at once.
   */
  List<UserSubscriptionNotifications> findByIdUserIdInAndIdNotificationType(List<Integer> userIds, SubscriptionNotificationsType notificationType);
}
