/*
 * Queries over user subscriptions: derived lookups by user, status and date ranges, and two native
 * SQL queries. It also supports paging and sorting, plus criteria specifications built with the
 * UserSubscription_ metamodel. Several methods pick a user's current subscription, either the row
 * with the latest startDate or the row with a given status.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.UserSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UserSubscriptionRepository
    extends PagingAndSortingRepository<UserSubscription, Integer>,
    JpaSpecificationExecutor<UserSubscription> {

  /**
   * Orders the user's rows by startDate, newest first, and keeps the first, so it returns the
   * latest-started subscription or an empty Optional.
   */
  Optional<UserSubscription> findFirstByUserIdOrderByStartDateDesc(
      Integer userId);

  /**
   * Returns a single result. Spring Data raises an error if more than one row matches.
   */
  Optional<UserSubscription> findByUserIdAndStatus(Integer userId,
      SubscriptionPlanStatus status);

  void deleteByUserId(Integer userId);

  /**
   * Joins each row to its user's maximum startDate, so only the latest-started subscriptions
   * remain, then filters by name or email containing the search text. The count query repeats the
   * same joins and filter so that page totals agree with the content.
   */
  @Query(value = "SELECT us.* FROM user_subscriptions us INNER JOIN("
      + "SELECT userId, MAX(startDate) AS LastUser FROM user_subscriptions GROUP BY userId)"
      + "groupedus ON us.userId = groupedus.userId AND us.startDate = groupedus.LastUser "
      + "INNER JOIN users u ON us.userId = u.userId "
      + "WHERE u.name LIKE %:searchText% OR u.email LIKE %:searchText%", countQuery = "SELECT count(us.userId) FROM user_subscriptions us INNER JOIN("
          + "SELECT userId, MAX(startDate) AS LastUser FROM user_subscriptions GROUP BY userId)"
          + "groupedus ON us.userId = groupedus.userId AND us.startDate = groupedus.LastUser "
          + "INNER JOIN users u ON us.userId = u.userId "
          + "WHERE u.name LIKE %:searchText% OR u.email LIKE %:searchText%", nativeQuery = true)
  Page<UserSubscription> findEveryUserSubscription(Pageable pageable,
      @Param("searchText") String searchText);

  /**
   * Both bounds are inclusive and both apply to endDate, which selects subscriptions of a status
   * that end inside the window.
   */
  List<UserSubscription> findByStatusAndEndDateGreaterThanEqualAndEndDateLessThanEqual(
      SubscriptionPlanStatus status, long startInterval, long endInterval);

  /**
   * Finds subscriptions that cover the whole window. For example, for a window of 100 to 200, a
   * row from 50 to 250 matches but a row from 150 to 250 does not.
   */
  List<UserSubscription> findByStatusAndStartDateLessThanEqualAndEndDateGreaterThanEqual(
      SubscriptionPlanStatus status, long startDate, long endDate);

  /**
   * Takes status and notification as strings because native SQL compares them directly with the
   * stored enum names. It keeps subscriptions of that status ending in the inclusive window unless
   * a notification of that type exists whose gap endDate minus date lies inside the inclusive gap
   * range. For example, with endDate 1000, a notification dated 900 and a gap range of 50 to 150,
   * the gap is 100, so the row is excluded.
   */
  @Query(value = "SELECT * FROM user_subscriptions as us "
      + "WHERE us.status = :status  "
      + "AND us.endDate >= :startInterval  AND us.endDate <= :endInterval "
      + "AND ( NOT EXISTS (SELECT * FROM user_subscription_notifications as usn WHERE us.userId = usn.userId "
      + "AND usn.notificationType = :notification) "
      + "OR( "
      + "NOT EXISTS (SELECT * FROM user_subscription_notifications as usn WHERE us.userId = usn.userId "
      + "AND usn.notificationType  = :notification "
      + "AND (us.endDate - usn.date) >= :notificationDateDifferenceStartInterval "
      + "AND (us.endDate - usn.date) <= :notificationDateDifferenceEndInterval) "
      + "))", nativeQuery = true)
  List<UserSubscription> findSubscriptionToSendNotifications(
      @Param("status") String StringStatus,
      @Param("startInterval") long startInterval,
      @Param("endInterval") long endInterval,
      @Param("notification") String notification,
      @Param("notificationDateDifferenceStartInterval") long notificationDateDifferenceStartInterval,
      @Param("notificationDateDifferenceEndInterval") long notificationDateDifferenceEndInterval);

  /**
   * Returns a single result, so it expects at most one subscription row for the user.
   */
  public Optional<UserSubscription> findByUserId(Integer userId);
  
  /**
   * Both bounds are inclusive and both apply to startDate.
   */
  public List<UserSubscription> findByStartDateGreaterThanEqualAndStartDateLessThanEqual(long startDate, long endDate);

}
