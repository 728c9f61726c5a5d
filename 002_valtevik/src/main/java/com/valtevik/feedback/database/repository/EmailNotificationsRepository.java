package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.EmailNotifications;

import jakarta.transaction.Transactional;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository used to access the 'email_notifications' table in the database.
 */
@Repository
public interface EmailNotificationsRepository extends CrudRepository<EmailNotifications, Integer> {
  /**
   * Returns the email notifications for a user.
   * 
   * @param userId The user id.
   * @return The email notifications.
   */
  Optional<EmailNotifications> findByUserId(Integer userId);

  /**
   * Delete the email notifications for a user
   * 
   * @param userId The user id.
   */
  @Transactional
  void deleteByUserId(Integer userId);
}
