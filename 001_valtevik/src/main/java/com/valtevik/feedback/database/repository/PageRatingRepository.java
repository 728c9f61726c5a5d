package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageRating;
import com.valtevik.feedback.database.entities.custom.PositiveNegativeRatingsByPage;
import com.valtevik.feedback.database.entities.custom.RatingsCounterByPage;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;

/**
 * JPA Repository for database operations on the {@code page_ratings} table.
 *
 */
public interface PageRatingRepository extends PagingAndSortingRepository<PageRating, Integer>, CrudRepository<PageRating, Integer> {
  
  /**
   * Retrieve the most positively rated site pages.
   * 
   * @param versions List of versions.
   * @param pageable Paging info.
   * @return List of site pages and their positive ratings.
   */
  @Query(
      value = "SELECT sq.sitePageId as sitePageid, sq.versionId as versionId, sq.pageTitle as pageTitle, "
          + "sq.relPath as relPath, sq.positiveOption as ratingValue, sq.oppositeRatingValue as oppositeRatingValue "
          + "FROM ("
          + "SELECT site_pages.id as sitePageId, site_pages.versionId as versionId, "
          + "site_pages.title as pageTitle, site_pages.relPath as relPath, "
          + "SUM(page_ratings.positiveOption) as positiveOption, "
          + "SUM(page_ratings.negativeOption) as oppositeRatingValue "
          + "FROM page_ratings "
          + "INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
          + "WHERE site_pages.versionId IN :versions AND (site_pages.relPath != '' OR site_pages.title != '') "
          + "GROUP BY site_pages.id, site_pages.versionId) AS sq "
          + "WHERE sq.positiveOption > 0 "
          + "ORDER BY ratingValue DESC, pageTitle ASC",
      countQuery = "SELECT COUNT(DISTINCT pageId) "
          + "FROM page_ratings "
          + "INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
          + "WHERE site_pages.versionId IN :versions AND positiveOption > 0 "
          + "AND (site_pages.relPath != '' OR site_pages.title != '') ",
      nativeQuery = true)
  Page<RatingsCounterByPage> findPositiveRatings(@Param("versions") Collection<Integer> versions,
      Pageable pageable);

  
  /**
   * Retrieve the most negatively rated site pages.
   * 
   * @param versions List of versions.
   * @param pageable Paging info.
   * @return List of site pages and their negative ratings.
   */
  @Query(value = "SELECT sq.sitePageId as sitePageid, sq.versionId as versionId, sq.pageTitle as pageTitle, "
      + "sq.relPath as relPath, sq.negativeOption as ratingValue, sq.oppositeRatingValue as oppositeRatingValue "
      + "FROM ("
      + "SELECT site_pages.id as sitePageId, site_pages.versionId as versionId, "
      + "site_pages.title as pageTitle, site_pages.relPath as relPath, "
      + "SUM(page_ratings.negativeOption) as negativeOption, "
      + "SUM(page_ratings.positiveOption) as oppositeRatingValue "
      + "FROM page_ratings "
      + "INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
      + "WHERE site_pages.versionId IN :versions AND (site_pages.relPath != '' OR site_pages.title != '') "
      + "GROUP BY site_pages.id, site_pages.versionId) AS sq "
      + "WHERE sq.negativeOption > 0 "
      + "ORDER BY ratingValue DESC, pageTitle ASC",
      countQuery = "SELECT COUNT(DISTINCT pageId) "
          + "FROM page_ratings "
          + "INNER JOIN site_pages ON page_ratings.pageId = site_pages.id "
          + "WHERE site_pages.versionId IN :versions AND negativeOption > 0 "
          + "AND (site_pages.relPath != '' OR site_pages.title != '') ",
      nativeQuery = true)
  Page<RatingsCounterByPage> findNegativeRatings(@Param("versions") Collection<Integer> versions,
      Pageable pageable);

  /**
   * Retrieve the page rating for a site page on a given day.
   * 
   * @param pageId The identifier of the site page.
   * @param day Day of the rating.
   * @return The found page rating.
   */
  Optional<PageRating> findByPageIdAndDay(Long pageId, Long day);
  
  /**
   * Retrieve all ratings and other rating counters of a set of versions on a given day.
   * 
   * @param versions List of versions.
   * @param day Day of the ratings.
   * @return List of found ratings which contain various counters. 
   */
  @Query(value =
        "SELECT site_pages.id as id, site_pages.versionId as versionId, "
          + "site_pages.title as pageTitle, page_ratings.day as day, "
          + "page_ratings.pageId as sitePageId, site_pages.relPath as relPath, "
          + "page_ratings.negativeOption as negativeOption , page_ratings.positiveOption as positiveOption "
          + "FROM page_ratings "
          + "INNER JOIN site_pages "
          + "ON page_ratings.pageId = site_pages.id "
          + "WHERE site_pages.versionId IN :versions "
          + "AND page_ratings.day =:day "
          + "GROUP BY site_pages.id, site_pages.versionId, page_ratings.negativeOption, "
          + "page_ratings.positiveOption, page_ratings.day, page_ratings.pageId "
          + "ORDER BY negativeOption DESC",
        nativeQuery = true)
    List<PositiveNegativeRatingsByPage> findAllRatedPages(@Param("versions") Collection<Integer> versions,
            @Param("day") long day);


  /**
   * Delete the ratings of a list of site pages.
   * 
   * @param sitePageIds List of identifiers of site pages.
   */
  void deleteAllByPageIdIn(List<Long> sitePageIds);
  
  /**
   * Retrieve the positive rating of a given site page.
   * 
   * @param sitePageId The identifier of the site page.
   * @return The value of the positive rating. 
   */
  @Query(value = "SELECT SUM(positiveOption) FROM page_ratings WHERE pageId =:pageId", nativeQuery = true)
  Integer getPositiveVotesForPage(@Param("pageId") Long sitePageId);

  /**
   * Retrieve the negative rating of a given site page.
   * 
   * @param sitePageId The identifier of the site page.
   * @return The value of the negative rating. 
   */
  @Query(value = "SELECT SUM(negativeOption) FROM page_ratings WHERE pageId =:pageId", nativeQuery = true)
  Integer getNegativeVotesForPage(@Param("pageId") Long sitePageId);

  
  /**
   * Retrieve the positive rating for pages belonging to a site.
   * 
   * @param siteId Identifier of the site.
   * @return The value of the positive rating.
   */
  @Query(value =
      "SELECT SUM(page_ratings.positiveOption) FROM page_ratings "
      + "INNER JOIN site_pages ON page_ratings.pageId=site_pages.id "
      + "INNER JOIN versions ON site_pages.versionId=versions.versionId "
      + "WHERE versions.siteId =:siteId", nativeQuery = true)
  Long getPositiveVotesForSite(@Param("siteId") Integer siteId);

  /**
   * Retrieve the negative rating for pages belonging to a site.
   * 
   * @param siteId Identifier of the site.
   * @return The value of the negative rating.
   */
  @Query(value =
      "SELECT SUM(page_ratings.negativeOption) FROM page_ratings "
      + "INNER JOIN site_pages ON page_ratings.pageId=site_pages.id "
      + "INNER JOIN versions ON site_pages.versionId=versions.versionId "
      + "WHERE versions.siteId =:siteId", nativeQuery = true)
  Long getNegativeVotesForSite(@Param("siteId") Integer siteId);

  /**
   * Retrieve the identifiers of the ratings of a set of site pages.
   * 
   * @param sitePageIds List of identifiers of site pages.
   * @return List of identifiers of ratings.
   */
  @Query(value = "SELECT id FROM page_ratings WHERE pageId IN (:pageIds)", nativeQuery = true)
  List<Integer> findAllPageRatingIdsByPageIdIn(@Param("pageIds") List<Long> sitePageIds);
  
  /**
   * Retrieve the rating counters of a site page.
   * 
   * @param sitePageid The identifier of the site page.
   * @return The ratings.
   */
  Optional<PageRating> findByPageId(Long sitePageid);
}
