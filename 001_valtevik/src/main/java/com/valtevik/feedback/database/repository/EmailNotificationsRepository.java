package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.EmailNotifications;

import java.util.Optional;

import jakarta.transaction.Transactional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * This interface is used to load and edit the email notifications settings.
 *
 */
@Repository
public interface EmailNotificationsRepository extends CrudRepository<EmailNotifications, Integer> {
  /**
   * Find the email notifications of a given user.
   *
   * @param userId          The id of the user for which we want to find the email notifications.
   * @return                An optional object, containing the corresponding EmailNotification table line if it was found or empty otherwise.
   */
  Optional<EmailNotifications> findByUserId(Integer userId);
  
  /**
   * Delete the email notifications of a given user.
   *
   * @param userId      The userId associated with the email notifications line to be deleted.
   */
  @Transactional
  void deleteByUserId(Integer userId);
}
