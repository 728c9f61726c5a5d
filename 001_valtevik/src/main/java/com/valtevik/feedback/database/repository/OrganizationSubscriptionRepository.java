package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository for DB operations on the {@code organization_subscriptions} table.
 *
 */
@Repository
public interface OrganizationSubscriptionRepository extends JpaRepository<OrganizationSubscription, Integer>,
    JpaSpecificationExecutor<OrganizationSubscription> {

  /**
   * Retrieve the current subscription plan of a organization.
   * 
   * @param organizationId The identifier of the organization.
   * @return The most recent subscription.
   */
  Optional<OrganizationSubscription> findFirstByOrganizationIdOrderByStartDateDesc(Integer organizationId);

  /**
   * Retrieve the subscription plan with a given status.
   * 
   * @param organizationId The identifier of the organization.
   * @param status Status of the subscription plan.
   * @return The found subscription or an empty Optional.
   */
  Optional<OrganizationSubscription> findByOrganizationIdAndStatus(Integer organizationId, SubscriptionPlanStatus status);

  /**
   * Delete all subscriptions for an organization.
   * 
   * @param organizationId The identifier of the organization.
   */
  void deleteByOrganizationId(Integer organizationId);
  
  /**
   * Retrieve the most recent subscription for every organization with the name or detail 
   * that matches a given search text with {@code LIKE %searchText%}.
   * 
   * @param pageable Paging information.
   * @param searchText The search text.
   * @return List of found subscriptions.
   */
  @Query(value="SELECT os.* " + 
               "FROM organization_subscriptions os " + 
               "INNER JOIN(" + 
                   "SELECT organizationId, MAX(startDate) AS LastOrganization " + 
                   "FROM organization_subscriptions " + 
                   "GROUP BY organizationId" + 
               ")groupedus " + 
               "ON os.organizationId = groupedus.organizationId AND os.startDate = groupedus.LastOrganization " + 
               "INNER JOIN organizations o " + 
               "ON os.organizationId = o.id " + 
               "LEFT JOIN avangate_subscriptions on os.id = avangate_subscriptions.subscriptionId " +
               "WHERE o.name LIKE %:searchText% OR o.organizationId LIKE %:searchText% OR "
               + "avangate_subscriptions.orderReference LIKE %:searchText% OR "
               + "avangate_subscriptions.customerReference LIKE %:searchText% OR "
               + "avangate_subscriptions.subscriptionReference LIKE %:searchText%", 
      countQuery="SELECT count(os.organizationId) " + 
                  "FROM organization_subscriptions os " + 
                  "INNER JOIN(" + 
                      "SELECT organizationId, MAX(startDate) AS LastOrganization " + 
                      "FROM organization_subscriptions " + 
                      "GROUP BY organizationId" + 
                  ")groupedus " + 
                  "ON os.organizationId = groupedus.organizationId AND os.startDate = groupedus.LastOrganization " + 
                  "INNER JOIN organizations o " + 
                  "ON os.organizationId = o.id " +
                  "LEFT JOIN avangate_subscriptions on os.id = avangate_subscriptions.subscriptionId " +
                  "WHERE o.name LIKE %:searchText% OR o.organizationId LIKE %:searchText% OR "
                  + "avangate_subscriptions.orderReference LIKE %:searchText% OR "
                  + "avangate_subscriptions.customerReference LIKE %:searchText% OR "
                  + "avangate_subscriptions.subscriptionReference LIKE %:searchText%",
      nativeQuery = true)
  Page<OrganizationSubscription> findEveryOrganizationSubscription(Pageable pageable, @Param("searchText") String searchText);

  /**
   * Retrieve subscriptions with a given status which are ending in an interval [{@code startInterval, endInterval}]
   * 
   * @param status
   *          Status of the subscription plans.
   * @param startInterval
   *          The start interval.
   * @param endInterval
   *          The end interval.
   * @return List of found subscriptions.
   */
  List<OrganizationSubscription> findByStatusAndEndDateGreaterThanEqualAndEndDateLessThanEqual(SubscriptionPlanStatus status,
      long startInterval, long endInterval);

  /**
   * Retrieve subscriptions with a given status which started at or before {@code startInterval}
   * and end at or after {@code endInterval}.
   * 
   * @param status
   *          Status of the subscription plans.
   * @param startInterval
   *          The start interval.
   * @param endInterval
   *          The end interval.
   * @return List of found subscriptions.
   */
  List<OrganizationSubscription> findByStatusAndStartDateLessThanEqualAndEndDateGreaterThanEqual(SubscriptionPlanStatus status,
      long startInterval, long endInterval);

  /**
   * Retrieve subscriptions with a given status which are ending in an interval [{@code startInterval, endInterval}]
   * for which no email notification of a specific type has been sent yet
   * or for which no notification of that type was sent with a distance to the end date of the subscription
   * in [{@code notificationDateDifferenceStartInterval, notificationDateDifferenceEndInterval}].
   * 
   * @param status
   *          Status of the subscription plans.
   * @param startInterval
   *          The start interval.
   * @param endInterval
   *          The end interval.
   * @param notification
   *          The type of the email notification.
   * @param notificationDateDifferenceStartInterval
   *          The minimum distance between the end date of the subscription and the sent email notification.
   * @param notificationDateDifferenceEndInterval
   *          The maximum distance between the end date of the subscription and the sent email notification.
   * @return List of found subscriptions.
   */
  @Query(value = "SELECT * "
                 + "FROM organization_subscriptions as us "
                 + "WHERE us.status = :status "
                 + " AND us.endDate >= :startInterval "
                 + " AND us.endDate <= :endInterval"
                 + " AND ("
                 + " NOT EXISTS (SELECT * FROM organization_subscription_notifications as usn WHERE us.organizationId = usn.organizationId "
                                        + "AND usn.notificationType = :notification) "
                 + "OR("
                 + " NOT EXISTS (SELECT * FROM organization_subscription_notifications as usn WHERE us.organizationId = usn.organizationId "
                         + "AND usn.notificationType  = :notification AND (us.endDate - usn.date) >= :notificationDateDifferenceStartInterval "
                                                                               + "AND (us.endDate - usn.date) <= :notificationDateDifferenceEndInterval)"
                 + " )"
                 + ")",
      nativeQuery = true)
  List<OrganizationSubscription> findSubscriptionToSendNotifications(@Param("status") String status,
          @Param("startInterval") long startInterval, @Param("endInterval") long endInterval, @Param("notification") String notification,
          @Param("notificationDateDifferenceStartInterval") long notificationDateDifferenceStartInterval,
          @Param("notificationDateDifferenceEndInterval") long notificationDateDifferenceEndInterval);

  /**
   * Retrieve the subscription of a given organization.
   * 
   * @param organizationId The identifier of the organization.
   * @return The found subscription or an empty Optional.
   */
  Optional<OrganizationSubscription> findByOrganizationId(Integer organizationId);

  /**
   * Retrieve subscriptions starting in an interval [{@code startInterval, endInterval}].
   * 
   * @param startInterval
   *          The start interval.
   * @param endInterval
   *          The end interval.
   * @return List of found subscriptions.
   */
  List<OrganizationSubscription> findByStartDateGreaterThanEqualAndStartDateLessThanEqual(long startInterval, long endInterval);

  List<OrganizationSubscription> findByEndDateGreaterThanEqualAndEndDateLessThanEqual(long startInterval, long endInterval);
}
