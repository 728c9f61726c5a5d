/*
 * Spring Data repository for application notification records, which are looked up and deleted by
 * user ID through derived queries.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.ApplicationNotifications;

import java.util.Optional;

import jakarta.transaction.Transactional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for {@link ApplicationNotifications} objects.
 */
@Repository
public interface ApplicationRelatedNotificationsRepository extends CrudRepository<ApplicationNotifications, Integer> {
  Optional<ApplicationNotifications> findByUserId(Integer userId);
  /**
   * Derived deletes must run in a transaction; this starts one or joins the caller's.
   */
  @Transactional
  void deleteByUserId(Integer userId);
}
