/*
 * Spring Data JPA repository for page ratings, where each stored row holds a page's positive and
 * negative vote counts for one day. The two paged native queries rank the pages of the given site
 * versions by their summed positive or negative votes. Other queries return a single day's rows,
 * vote totals for one page or one whole site, and the rating row ids for a set of pages.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageRating;
import com.valtevik.feedback.database.entities.custom.PositiveNegativeRatingsByPage;
import com.valtevik.feedback.database.entities.custom.RatingsCounterByPage;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PageRatingRepository extends JpaRepository<PageRating, Integer>{

	/**
	 * The inner query sums every day's row per page, and the outer query keeps pages with at least
	 * one positive vote, ordered by that sum and then by title. For example, rows of (positive 2,
	 * negative 1) and (positive 3, negative 0) give ratingValue 5 and oppositeRatingValue 1. Pages
	 * whose relPath and title are both empty are left out. The countQuery gives the total number
	 * of pages behind the returned Page.
	 */
	@Query(value = "SELECT sq.sitePageId as sitePageid, sq.versionId as versionId, sq.pageTitle as pageTitle, sq.relPath as relPath, sq.positiveOption as ratingValue, sq.oppositeRatingValue as oppositeRatingValue "
			+ "FROM (SELECT site_pages.id as sitePageId, site_pages.versionId as versionId, site_pages.title as pageTitle, site_pages.relPath as relPath, SUM(page_ratings.positiveOption) as positiveOption, SUM(page_ratings.negativeOption) as oppositeRatingValue "
			+ "FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
			+ "WHERE site_pages.versionId IN :versions AND (site_pages.relPath != '' OR site_pages.title != '') "
			+ "GROUP BY site_pages.id, site_pages.versionId) AS sq WHERE sq.positiveOption > 0 ORDER BY ratingValue DESC, pageTitle ASC", 
			countQuery= "SELECT COUNT(DISTINCT pageId) FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id " + 
			"WHERE site_pages.versionId IN :versions AND positiveOption > 0 AND (site_pages.relPath != '' OR site_pages.title != '') ", nativeQuery=true)
	public Page<RatingsCounterByPage> findPositiveRatings (@Param("versions") Collection<Integer> versions, Pageable pageable);
	
	/**
	 * Mirrors findPositiveRatings with the columns swapped: ratingValue is the summed negative
	 * votes, oppositeRatingValue the summed positive votes, and only pages with a negative sum
	 * above zero appear. Pages are sorted by that sum, highest first, and then by title.
	 */
	@Query(value = "SELECT sq.sitePageId as sitePageid, sq.versionId as versionId, sq.pageTitle as pageTitle, sq.relPath as relPath, sq.negativeOption as ratingValue, sq.oppositeRatingValue as oppositeRatingValue "
			+ "FROM (SELECT site_pages.id as sitePageId, site_pages.versionId as versionId, site_pages.title as pageTitle, site_pages.relPath as relPath, SUM(page_ratings.negativeOption) as negativeOption, SUM(page_ratings.positiveOption) as oppositeRatingValue "
			+ "FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
			+ "WHERE site_pages.versionId IN :versions AND (site_pages.relPath != '' OR site_pages.title != '') "
			+ "GROUP BY site_pages.id, site_pages.versionId) AS sq WHERE sq.negativeOption > 0 ORDER BY ratingValue DESC, pageTitle ASC", 
			countQuery= "SELECT COUNT(DISTINCT pageId) FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id " + 
					"WHERE site_pages.versionId IN :versions AND negativeOption > 0 AND (site_pages.relPath != '' OR site_pages.title != '') ", nativeQuery=true)
	public Page<RatingsCounterByPage> findNegativeRatings (@Param("versions") Collection<Integer> versions, Pageable pageable);
	
	/**
	 * Derived query on pageId; a page can have one row per day, and the Optional form expects at
	 * most one match.
	 */
	Optional<PageRating> findByPageId (Long pageId);
	
	/**
	 * Looks up the single row for a page on a given day, which lets a caller add a vote to an
	 * existing daily row or know it must create one.
	 */
	Optional<PageRating> findByPageIdAndDay(Long pageId, Long day);
	
	/**
	 * Returns each rated page of the given versions for the given day, unsummed, with the most
	 * negative votes first. id and sitePageId both hold the page's id, once from site_pages and
	 * once from page_ratings.
	 */
	@Query(value = "SELECT site_pages.id as id, site_pages.versionId as versionId, site_pages.title as pageTitle, page_ratings.day as day, page_ratings.pageId as sitePageId, site_pages.relPath as relPath, page_ratings.negativeOption as negativeOption , page_ratings.positiveOption as positiveOption "
			+ "FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
			+ "WHERE site_pages.versionId IN :versions AND page_ratings.day =:day "
			+ "GROUP BY site_pages.id, site_pages.versionId, page_ratings.negativeOption, page_ratings.positiveOption, page_ratings.day, page_ratings.pageId "
			+ "ORDER BY negativeOption DESC", 
			nativeQuery=true)
	List<PositiveNegativeRatingsByPage> findAllRatedPages(@Param("versions") Collection<Integer> versions, @Param("day") long day);
	
	/**
	 * Derived delete that removes every rating row, across all days, whose pageId is in the list.
	 */
	void deleteAllByPageIdIn(List<Long> pageIds);

    /**
     * Totals a page's positive votes over all its daily rows; SQL SUM yields null, not zero, when
     * the page has no rows.
     */
    @Query(value = "SELECT SUM(positiveOption) FROM page_ratings WHERE pageId =:pageId", 
    		nativeQuery=true)
    Integer getPositiveVotesForPage(@Param("pageId") Long pageId);
    
	/**
	 * Negative-vote counterpart of getPositiveVotesForPage, also null when the page has no rows.
	 */
	@Query(value = "SELECT SUM(negativeOption) FROM page_ratings WHERE pageId =:pageId", 
    		nativeQuery=true)
    Integer getNegativeVotesForPage(@Param("pageId") Long pageId);
	
	/**
	 * Joins ratings to pages to versions so that all pages of every version of the site count
	 * toward one total, null if none exist.
	 */
	@Query(value = "SELECT SUM(page_ratings.positiveOption) FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId=site_pages.id " + 
			"INNER JOIN versions ON site_pages.versionId=versions.versionId WHERE versions.siteId =:siteId", 
			nativeQuery=true)
	Long getPositiveVotesForSite(@Param("siteId") Integer siteId);
	
	/**
	 * Negative-vote counterpart of getPositiveVotesForSite over the same joins.
	 */
	@Query(value = "SELECT SUM(page_ratings.negativeOption) FROM page_ratings INNER JOIN site_pages ON page_ratings.pageId=site_pages.id " + 
			"INNER JOIN versions ON site_pages.versionId=versions.versionId WHERE versions.siteId =:siteId", 
			nativeQuery=true)
	Long getNegativeVotesForSite(@Param("siteId") Integer siteId);
	
	/**
	 * Returns only the primary keys of the rating rows for the given pages.
	 */
	@Query(value = "SELECT id FROM page_ratings WHERE pageId IN (:pageIds)", 
			nativeQuery=true)
	List<Integer> findAllPageRatingIdsByPageIdIn(@Param("pageIds") List<Long> pageIds);

}
