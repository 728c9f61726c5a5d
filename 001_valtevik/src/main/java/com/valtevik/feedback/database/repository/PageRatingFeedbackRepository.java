package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageRatingFeedback;
import com.valtevik.feedback.database.entities.custom.PageRatingFeedbackInfo;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;

/**
 * JPA Repository for DB operations on the {@code page_ratings_feedback} table.
 *
 */
public interface PageRatingFeedbackRepository extends PagingAndSortingRepository<PageRatingFeedback, Integer>, CrudRepository<PageRatingFeedback, Integer> {
  
  /**
   * Retrieve the feedback of a page rating identified by an identifier.
   * 
   * @param pageRatingId The identifier of the page rating.
   * @return List of found feedback.
   */
  List<PageRatingFeedback> findAllByPageRatingId(Integer pageRatingId);

  /**
   * Retrieve the number of feedback messages for a site page.
   * 
   * @param pageRelPath The path of the site page.
   * @param versionId The identifier of the version.
   * @return The number of feedback messages. 
   */
  @Query(value =
      "SELECT COUNT(page_ratings_feedback.id) "
      + "FROM page_ratings "
      + "INNER JOIN site_pages "
      + "ON page_ratings.pageId = site_pages.id "
      + "INNER JOIN page_ratings_feedback "
      + "ON page_ratings.id = page_ratings_feedback.pageRatingId "
      + "WHERE site_pages.relPath = ?1 "
      + "AND site_pages.versionId= ?2 "
      + "AND page_ratings.negativeOption > 0",
      nativeQuery = true
      )
Long countBySitePageAndVersion(String pageRelPath, Integer versionId);
  
  /**
   * Retrieve feedback for a given site page.
   * 
   * @param sitePageId The identifier of the site page.
   * @param pageable Paging info.
   * @return List of found feedback messages.
   */
  @Query(value =
          "SELECT page_ratings_feedback.id, page_ratings_feedback.pageRatingId, "
          + "page_ratings_feedback.feedbackMessage, page_ratings.day, page_ratings_feedback.userId "
          + "FROM page_ratings "
          + "INNER JOIN site_pages "
          + "ON page_ratings.pageId = site_pages.id "
          + "INNER JOIN page_ratings_feedback "
          + "ON page_ratings.id = page_ratings_feedback.pageRatingId "
          + "WHERE site_pages.id = ?1 AND page_ratings.negativeOption > 0 "
          + "ORDER BY page_ratings.day DESC",
          nativeQuery = true)
  Page<PageRatingFeedbackInfo> findPageRatingFeedbackForSitePageId(Long sitePageId, Pageable pageable);

  /**
   * Retrieve the number of feedback messages for a given site page.
   * 
   * @param sitePageId The identifier of the site page.
   * @return The number of feedback messages.
   */
  @Query(value =
      "SELECT COUNT(page_ratings_feedback.id) "
      + "FROM page_ratings "
      + "INNER JOIN site_pages "
      + "ON page_ratings.pageId = site_pages.id "
      + "INNER JOIN page_ratings_feedback "
      + "ON page_ratings.id = page_ratings_feedback.pageRatingId "
      + "WHERE site_pages.id = ?1 AND page_ratings.negativeOption > 0", nativeQuery = true
      )
  Integer countBySitePageId(Long sitePageId);

  /**
   * Retrieve all feedback given by a user.
   * 
   * @param userId The identifier of the user.
   * @return List of found feedback messages.
   */
  List<PageRatingFeedback> findAllByUserId(Integer userId);

  /**
   * Delete the feedback of some page ratings.
   * 
   * @param pageRatingIds List of identifiers of page rating.
   */
  void deleteAllByPageRatingIdIn(List<Integer> pageRatingIds);
}
