package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for emails enabled for sites.
 *
 */
@Repository
public interface UserSiteEmailNotificationsRepository extends CrudRepository<UserSiteEmailNotifications, Integer> {
  
  /**
   * Empty when the user has stored no notification setting for this site.
   */
  public Optional<UserSiteEmailNotifications> findByUserIdAndSiteId(
      Integer userId, Integer siteId);

  /**
   * Removes only this user's setting for this one site.
   */
  public void deleteByUserIdAndSiteId(Integer userId, Integer siteId);
  
  /**
   * Find sites for which emails from a specified list are enabled.
   * 
   * @param userId User ID.
   * @param siteIds Site IDs.
   * @return List with sites for which the user wants emails.
   */
  public List<UserSiteEmailNotifications> findAllByUserIdAndSiteIdIn(
      Integer userId, List<Integer> siteIds);

  /**
   * Removes the notification settings of every user for the site.
   */
  public void deleteBySiteId(Integer siteId);
  public void deleteByUserId(Integer userId);
}
