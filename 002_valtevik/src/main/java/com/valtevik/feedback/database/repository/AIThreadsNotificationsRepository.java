/*
 * Spring Data repository for per-organization, per-day AI thread notification records, looked up
 * by organization and day or deleted for a whole organization.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AIThreadsNotification;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface AIThreadsNotificationsRepository extends CrudRepository<AIThreadsNotification, Integer>{

  /**
   * Returns an empty Optional when the organization has no record for that day.
   */
  Optional<AIThreadsNotification> findByOrganizationIdAndDay(Integer organizationId, Long day);
  void deleteAllByOrganizationId(Integer organizationId);
}
