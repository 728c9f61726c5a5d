package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageRatingsNotification;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

/**
 * JPA Repository for DB operations on the {@code page_ratings_notification} table.
 *
 */
public interface PageRatingsNotificationsRepository extends CrudRepository<PageRatingsNotification, Integer> {
  
  /**
   * Retrieve the record in the {@code page_ratings_notification} with a given site id and day.
   * 
   * @param siteId Identifier of the site.
   * @param day Day.
   * @return The found record or an empty Optional.
   */
  Optional<PageRatingsNotification> findBySiteIdAndDay(Integer siteId, Long day);

  /**
   * Delete all records referring to a site.
   * 
   * @param siteId Identifier of the site.
   */
  void deleteAllBySiteId(Integer siteId);
}
