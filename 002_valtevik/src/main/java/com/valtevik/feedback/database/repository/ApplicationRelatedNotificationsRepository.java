/*
 * Spring Data repository for a user's application notification records, found and deleted by user
 * id.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.ApplicationNotifications;

import jakarta.transaction.Transactional;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ApplicationRelatedNotificationsRepository extends CrudRepository<ApplicationNotifications, Integer> {
  Optional<ApplicationNotifications> findByUserId(Integer userId);
  /**
   * A derived delete loads the matching entities and removes them, which needs an active
   * transaction; the annotation opens one when the caller has none.
   */
  @Transactional
  void deleteByUserId(Integer id);
}
