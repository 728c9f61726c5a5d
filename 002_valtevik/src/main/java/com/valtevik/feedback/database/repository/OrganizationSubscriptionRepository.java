package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository used to access the 'organization_subscriptions' table in the database.
 */
@Repository
public interface OrganizationSubscriptionRepository extends JpaRepository<OrganizationSubscription, Integer>, JpaSpecificationExecutor<OrganizationSubscription> {  
  /**
   * Returns the most recent subscription for an organization.
   * 
   * @param organizationId The organization id.
   * @return The organization's most recent subscription.
   */
  Optional<OrganizationSubscription> findFirstByOrganizationIdOrderByStartDateDesc(Integer organizationId);
  
  /**
   * Returns an organization subscription with the given status.
   * 
   * @param organizationId The organization id.
   * @param status The subscription status.
   * @return An organization subscription with the given status.
   */
  Optional<OrganizationSubscription> findByOrganizationIdAndStatus(Integer organizationId, SubscriptionPlanStatus status);
  
  /**
   * Delete the subscriptions of an organization.
   * 
   * @param organizationId The organization id.
   */
  void deleteByOrganizationId(Integer organizationId);
  
  /**
   * Returns pages of the latest subscriptions of the organizations matching a search text
   * 
   * @param pageable the settings for a page
   * @param searchText text searched in the organization name, organization id or subscription references
   */
  @Query(
      value = "SELECT os.* FROM organization_subscriptions os " 
				+ "INNER JOIN(" 
				+ "SELECT organizationId, MAX(startDate) AS LastOrganization " 
				+ "FROM organization_subscriptions " 
				+ "GROUP BY organizationId)groupedus "
				+ "ON os.organizationId = groupedus.organizationId " 
				+ "AND os.startDate = groupedus.LastOrganization " 
				+ "INNER JOIN organizations o "
				+ "ON os.organizationId = o.id " 
				+ "LEFT JOIN avangate_subscriptions on os.id = avangate_subscriptions.subscriptionId "
				+ "WHERE o.name LIKE %:searchText% OR o.organizationId LIKE %:searchText% "
				+ "OR avangate_subscriptions.orderReference LIKE %:searchText% "
				+ "OR avangate_subscriptions.customerReference LIKE %:searchText% " 
				+ "OR avangate_subscriptions.subscriptionReference LIKE %:searchText%",
			countQuery = "SELECT count(os.organizationId) FROM organization_subscriptions os " 
				+ "INNER JOIN(" 
				+ "SELECT organizationId, MAX(startDate) AS LastOrganization " 
				+ "FROM organization_subscriptions " 
				+ "GROUP BY organizationId)groupedus "
				+ "ON os.organizationId = groupedus.organizationId " 
				+ "AND os.startDate = groupedus.LastOrganization " 
				+ "INNER JOIN organizations o "
				+ "ON os.organizationId = o.id " 
				+ "LEFT JOIN avangate_subscriptions on os.id = avangate_subscriptions.subscriptionId "
				+ "WHERE o.name LIKE %:searchText% OR o.organizationId LIKE %:searchText% "
				+ "OR avangate_subscriptions.orderReference LIKE %:searchText% "
				+ "OR avangate_subscriptions.customerReference LIKE %:searchText% " 
				+ "OR avangate_subscriptions.subscriptionReference LIKE %:searchText%",
      nativeQuery = true)
  Page<OrganizationSubscription> findEveryOrganizationSubscription(Pageable pageable, @Param("searchText") String searchText);
  
  /**
   * Returns subscriptions with a specific status in the defined time interval.
   * 
   * @param status Subscription status.
   * @param startInterval The start interval when the subscription expires.
   * @param endInterval The end interval when the subscription expires.
   * @return The matching organizations subscriptions.
   */
  List<OrganizationSubscription> findByStatusAndEndDateGreaterThanEqualAndEndDateLessThanEqual(final SubscriptionPlanStatus status, final long startInterval, final long endInterval);
  
  /**
   * Returns subscriptions with a specific status which are active in the defined time interval
   * 
   * @param status Subscription status.
   * @param startInterval The start interval when the subscription starts.
   * @param endInterval The end interval when the subscription ends.
   * @return The matching subscriptions.
   */
  List<OrganizationSubscription> findByStatusAndStartDateLessThanEqualAndEndDateGreaterThanEqual(final SubscriptionPlanStatus status, final long startInterval, final long endInterval);
  
  /**
   * Returns subscriptions with a specific status which expire in the defined time interval and
   * which do not have a notification of a specific type in the defined notification interval.
   * 
   * @param status The subscription status.
   * @param startInterval The start interval when the subscription expires.
   * @param endInterval The end interval when the subscription expires.
   * @param notification The type of notification.
   * @param notificationDateDifferenceStartInterval The difference between the expiring date and the notification start sending interval.
   * @param notificationDateDifferenceEndInterval The difference between the expiring date and the notification end sending interval.
   * @return The matching organizations subscriptions.
   */
  @Query(
    value = "SELECT * FROM organization_subscriptions as us "
        + "WHERE us.status = :status "
        + " AND us.endDate >= :startInterval "
        + " AND us.endDate <= :endInterval "
        + "AND ("
        + " NOT EXISTS ("
        + "SELECT * FROM organization_subscription_notifications as usn "
        + "WHERE us.organizationId = usn.organizationId "
        + "AND usn.notificationType = :notification"
        + ") OR("
        + " NOT EXISTS "
        + "(SELECT * FROM organization_subscription_notifications as usn "
        + "WHERE us.organizationId = usn.organizationId "
        + "AND usn.notificationType  = :notification "
        + "AND (us.endDate - usn.date) >= :notificationDateDifferenceStartInterval "
        + "AND (us.endDate - usn.date) <= :notificationDateDifferenceEndInterval"
        + ")" +
        " ))",
    nativeQuery = true)
	List<OrganizationSubscription> findSubscriptionToSendNotifications(
			@Param("status") final String status, 
			@Param("startInterval") final long startInterval, @Param("endInterval") final long endInterval,
			@Param("notification") final String notification,
			@Param("notificationDateDifferenceStartInterval") final long notificationDateDifferenceStartInterval,
			@Param("notificationDateDifferenceEndInterval") final long notificationDateDifferenceEndInterval);
	
	/**
	 * Spring Data expects at most one row for this derived query. If more than one subscription
	 * row matches the organization, it throws instead of returning one. The Optional is empty only
	 * when no row matches. For the latest subscription among several, use the query ordered by
	 * start date, which limits the result to the first row.
	 */
	Optional<OrganizationSubscription> findByOrganizationId(final Integer organizationId);
	
	/**
	 * Returns subscriptions that start in the defined time interval
	 * 
	 * @param startInterval The start of the interval.
   * @param endInterval The end of the interval.
   * @return The matching subscriptions.
	 */
  List<OrganizationSubscription> findByStartDateGreaterThanEqualAndStartDateLessThanEqual(long startInterval, long endInterval);
}
