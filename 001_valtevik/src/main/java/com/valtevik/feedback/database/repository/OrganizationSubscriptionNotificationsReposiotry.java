package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.OrganizationSubscriptionNotifications;
import com.valtevik.feedback.database.entities.OrganizationSubscriptionNotificationsId;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * In these method names, Id selects the whole composite key of organization id and notification
 * type, while IdOrganizationId and IdNotificationType reach into its fields. Each organization
 * therefore holds at most one row per notification type, and the exists checks test the date of
 * that single row. Dates are long values compared numerically with inclusive bounds, so a start
 * after the end matches nothing.
 */
@Repository
public interface OrganizationSubscriptionNotificationsReposiotry
    extends CrudRepository<OrganizationSubscriptionNotifications, OrganizationSubscriptionNotificationsId> {
  
  /**
   * Delete all scheduled notifications for an organization.
   * 
   * @param organizationId    The id of the organization whose scheduled notifications must be deleted.
   */
  void deleteByIdOrganizationId(Integer organizationId);
  
  /**
   * Check that there is a scheduled reminder notification dated on or after the given date.
   * 
   * @param id      the organization id and the notification reminder type, which are used as a composite key for the table line.
   * @param date    the date from when we want to check for the reminder notification.
   * @return        True --> if there is a scheduled reminder notification dated on or after the given date. False otherwise.
   */
  boolean existsByIdAndDateGreaterThanEqual(OrganizationSubscriptionNotificationsId id, long date);
  
  /**
   * Check that there is a scheduled reminder notification dated between two given dates.
   * 
   * @param id      the organization id and the notification reminder type, which are used as a composite key for the table line.
   * @param dateStart    the date from when we want to check for the reminder notification.
   * @param dateEnd      the date until the check for reminder notification will be done.
   * @return        True --> if there is a scheduled reminder notification dated between the given dates (dates included). False otherwise.
   */
  boolean existsByIdAndDateGreaterThanEqualAndDateLessThanEqual(OrganizationSubscriptionNotificationsId id, long dateStart, long dateEnd);
  
  /**
   * Find all the organization notifications of a certain type(s) for a specified organization.
   * 
   * @param organizationId       The id of the organization whose notifications will be found.
   * @param notificationTypes    The list of notification types which should be extracted.
   * @return                     a list with notification which are extracted based on the provided conditions.
   */
  List<OrganizationSubscriptionNotifications> findByIdOrganizationIdAndIdNotificationTypeIn(Integer organizationId, List<SubscriptionNotificationsType> notificationTypes);
  
  /**
   * Delete all notifications of a certain type(s) for a specified organization.
   * 
   * @param organizationId    The id of the organization whose notifications will be deleted.
   * @param notificationTypes The types of the notifications that should be deleted.
   */
  void deleteByIdOrganizationIdAndIdNotificationTypeIn(Integer organizationId, List<SubscriptionNotificationsType> notificationTypes);
  
  /**
   * Find all organization notifications of a certain type, based on the id's of the organizations and the notification type.
   * 
   * @param organizationIds     a list with ids of the organizations whose notifications must be found.
   * @param notificationType    the type of the notifications that should be found.
   * @return                    a list of OrganizationSubscriptionNotification which satisfies the condition above.
   */
  List<OrganizationSubscriptionNotifications> findByIdOrganizationIdInAndIdNotificationType(List<Integer> organizationIds, SubscriptionNotificationsType notificationType);
}
