package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageRatingFeedback;
import com.valtevik.feedback.database.entities.custom.PageRatingFeedbackInfo;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository used to access the 'page_ratings_feedback' table in the database.
 */
public interface PageRatingFeedbackRepository extends JpaRepository<PageRatingFeedback, Integer> {
	  /**
	   * @param pageRatingId
	   *          The id used to identify the page rating.
	   * @return All the feedback associated to the page rating.
	   */
	  List<PageRatingFeedback> findAllByPageRatingId(Integer pageRatingId);
	  
	  /**
	   * The number of feedbacks for a given page and version.
	   * 
	   * @param pageRelPath The page relative path
	   * @param versionId    The version id.
	   * @return Number of feedbacks.
	   */
	  @Query(
	      value = "SELECT COUNT(page_ratings_feedback.id) FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
				+ "INNER JOIN page_ratings_feedback ON page_ratings.id = page_ratings_feedback.pageRatingId "
				+ "WHERE site_pages.relPath = ?1 AND site_pages.versionId= ?2 AND page_ratings.negativeOption > 0",
	      nativeQuery = true)
	  Long countBySitePageAndVersion(String pageRelPath, Integer versionId);
	  /**
	   * Returns the page ratings feedback for a site page ID.
	   *
	   * @param pageId The page id used to retrieve the ratings feedback.
	   * @param pageable   A pageable to retrieve only a subset of the total list.
	   * @return The page ratings feedback.
	   */
	  @Query(
	      value = "SELECT page_ratings_feedback.id, page_ratings_feedback.pageRatingId, page_ratings_feedback.feedbackMessage, page_ratings.day, page_ratings_feedback.userId FROM page_ratings "
				+ "INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
				+ "INNER JOIN page_ratings_feedback ON page_ratings.id = page_ratings_feedback.pageRatingId "
				+ "WHERE site_pages.id = ?1 AND page_ratings.negativeOption > 0 "
				+ "ORDER BY page_ratings.day DESC",
	    nativeQuery = true) 
		Page<PageRatingFeedbackInfo> findPageRatingFeedbackForSitePageId(Long pageId,Pageable pageable);
	  
	  /**
	   * Returns the number of page ratings feedback for a site page ID.
	   *
	   * @param pageId The page id used to retrieve the ratings feedback.
	   * @return The number of page ratings feedback.
	   */
	  @Query(value = "SELECT COUNT(page_ratings_feedback.id) FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
				+ "INNER JOIN page_ratings_feedback ON page_ratings.id = page_ratings_feedback.pageRatingId "
				+ "WHERE site_pages.id = ?1 AND page_ratings.negativeOption > 0", nativeQuery = true)
	  Integer countBySitePageId(Long pageId);
	  
	  /**
	   * @param userId
	   *          The user id used to identify the feedback.
	   * @return All the feedback associated to the userId.
	   */
	  List<PageRatingFeedback> findAllByUserId(Integer userId);

	   /**
	   * Deletes the feedback for all the page ratings identified by the
	   * list of page ratings IDs.
	   *
	   * @param pageRatingIds      The page ratings IDs for which we have to remove the feedback.
	   */
	  void deleteAllByPageRatingIdIn(List<Integer> pageRatingIds);
}
