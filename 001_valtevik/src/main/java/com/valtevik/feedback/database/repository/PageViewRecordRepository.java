package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageViewRecord;
import com.valtevik.feedback.database.entities.custom.CounterByPage;
import com.valtevik.feedback.database.entities.custom.PageViewsByOrganization;
import com.valtevik.feedback.database.entities.custom.PageViewsByVersion;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository for database operations on the {@code page_views_record} table.
 *
 */
@Repository
public interface PageViewRecordRepository extends CrudRepository<PageViewRecord, Long> {

  /**
   * Retrieve page view records saved in a given interval.
   * 
   * @param start The start interval.
   * @param end The end interval.
   * @return List of records.
   */
  List<PageViewRecord> findByDayGreaterThanEqualAndDayLessThan(long start, long end);

  /**
   * Delete all page views records which belong to an organization.
   * 
   * @param organizationId Identifier of the organization.
   */
  void deleteByOrganizationId(Integer organizationId);

  /**
   * Delete page views of a site.
   * 
   * @param siteId Identifier of the site.
   */
  void deleteBySiteId(Integer siteId);

  /**
   * Delete all page views related to a set of site pages.
   * 
   * @param sitePageIds List of identifiers of site pages.
   */
  void deleteAllBySitePageIdIn(List<Long> sitePageIds);

  /**
   * Retrieve the page views count for a given owner in a given interval.
   * 
   * @param organizationId The identifier of the organization.
   * @param start The start interval.
   * @param end The end interval.
   * @return The retrieved page view count.
   */
  @Query(value="SELECT SUM(viewCount) FROM page_views_record WHERE organizationId = ?1 AND day >= ?2 AND day <= ?3",
      nativeQuery = true)
  Long getPageViewsSumByOrganizationIdAndDayBetween(int organizationId, long start, long end);

  /**
   * Retrieve all page view records which belong to any of a given list of sites in a given interval.
   * 
   * @param siteIds The identifiers of the sites.
   * @param start The start interval.
   * @param end The end interval.
   * @return List of records.
   */
  List<PageViewRecord> findBySiteIdInAndDayGreaterThanEqualAndDayLessThanEqual(List<Integer> siteIds,
      long start, long end);

  /**
   * Retrieve the total number of page views of a site.
   *  
   * @param siteId The identifier of the site.
   * @return The page views count.
   */
  @Query(value = "SELECT SUM(viewCount) FROM page_views_record WHERE siteId=:siteId",
      nativeQuery = true)
  Long countBySiteId(@Param("siteId") Integer siteId);

  /**
   * Retrieve all page view records which belong to certain pages in a given interval.
   * 
   * @param sitePageIds The identifiers of the site pages.
   * @param start The start interval.
   * @param end The end interval.
   * @return List of records.
   */
  List<PageViewRecord> findBySitePageIdInAndDayGreaterThanEqualAndDayLessThanEqual(
      Collection<Long> sitePageIds, Long start, Long end);

  /**
   * Retrieve the page view records for a given site page and day.
   * 
   * @param organizationId The identifier of the organization.
   * @param siteId The identifier of the site.
   * @param sitePageId The identifier of the site page.
   * @param day The date.
   * @return The retrieved record or an empty Optional.
   */
  Optional<PageViewRecord> findByOrganizationIdAndSiteIdAndSitePageIdAndDay(Integer organizationId,
      Integer siteId, long sitePageId, long day);

  /**
   * Retrieve the total number of page views for a given site in a given interval.
   * 
   * @param siteId The identifier of the site.
   * @param start The start date.
   * @param end The end date.
   * @return The page views count.
   */
  @Query(value = "SELECT SUM(viewCount) FROM page_views_record WHERE siteId=:siteId "
                  + "AND day >= :start AND day <= :end",
         nativeQuery = true)
  Long countByOwnerAndSiteAndInterval(@Param("siteId") Integer siteId, @Param("start") long start, @Param("end") long end);

  /**
   * Retrieve the most viewed pages from given versions in a given interval.
   * 
   * @param versions List of versions.
   * @param start The start date.
   * @param end The end date.
   * @param limit Number of pages reported.
   * @return List of site pages with information about the numbers of page views.
   */
  @Query(value =
      "SELECT site_pages.id as sitePageid, site_pages.versionId as versionId, "
      + "site_pages.title as pageTitle, site_pages.relPath as relPath, "
      + "SUM(page_views_record.viewCount) as countValue "
      + "FROM page_views_record "
      + "INNER JOIN site_pages "
      + "ON page_views_record.site_page_id = site_pages.id "
      + "WHERE site_pages.versionId IN :versions "
        + "AND page_views_record.day >= :start "
          + "AND page_views_record.day <= :end "
            + "AND (site_pages.relPath != '' OR site_pages.title != '') "
      + "GROUP BY site_pages.id, site_pages.versionId "
      + "ORDER BY countValue DESC "
      + "LIMIT :limit",
      nativeQuery = true)
  List<CounterByPage> findMostViewedPages(@Param("versions") Collection<Integer> versions,
      @Param("start") long start, @Param("end") long end, @Param("limit") int limit);


  /**
   * Retrieve the total number of page views of each organization in a given interval.
   * 
   * @param start The start interval.
   * @param end The end interval.
   * @return List of page view objects which contain owner ids and the total number of page views.
   */
  @Query(value =
      "SELECT organizationId, SUM(viewCount) as pageViewsCount FROM page_views_record "
        + "WHERE day >= :start AND day <= :end GROUP BY organizationId",
      nativeQuery = true)
  List<PageViewsByOrganization> findEachOrganizationPageViewsFor(
      @Param("start") long start, @Param("end") long end);

  /**
   * Retrieve the number of page views for each version of a given organization,
   * in a given time interval.
   * 
   * @param organizationId The identifier of the organization.
   * @param versions List of versions.
   * @param start The start interval.
   * @param end The end interval.
   * @return List of page view objects containing the numbers of page views for site versions.
   */
  @Query(value =
      "SELECT SUM(viewCount) as pageViewsCount, site_pages.versionId as versionId "
        + "FROM page_views_record "
        + "RIGHT JOIN site_pages ON page_views_record.site_page_id = site_pages.id "
        + "WHERE page_views_record.organizationId = :ownerId "
          + "AND site_pages.versionId IN :versions "
          + "AND day >= :start "
          + "AND day <= :end GROUP BY site_pages.versionId",
      nativeQuery = true)
  List<PageViewsByVersion> findEachVersionPageViewsFor(@Param("ownerId") Integer organizationId,
          @Param("versions") Collection<Integer> versions, @Param("start") long start, @Param("end") long end);

  /**
   * Retrieve the ids of all versions of a given organization which have some page views.
   * 
   * @param organizationId The identifier of the organization.
   * @param versions List of versions.
   * @return List of ids of versions.
   */
  @Query(value =
      "SELECT site_pages.versionId as versionId FROM page_views_record "
      + "RIGHT JOIN site_pages ON page_views_record.site_page_id = site_pages.id "
      + "WHERE page_views_record.organizationId = :ownerId "
      + "AND site_pages.versionId IN :versions "
      + "GROUP BY site_pages.versionId",
      nativeQuery = true)
  List<Integer> findVersionsWithPageViews(@Param("ownerId") Integer organizationId,
          @Param("versions") Collection<Integer> versions);
  
  /**
   * Retrieve the number of page views for each version of a given list of versions
   * in a given interval.
   * 
   * @param versions List of versions.
   * @param start The start interval.
   * @param end The end interval.
   * @return List of page view objects containing the numbers of page views for site versions.
   */
  @Query(value =
      "SELECT SUM(viewCount) as pageViewsCount, site_pages.versionId as versionId "
        + "FROM page_views_record "
        + "RIGHT JOIN site_pages ON page_views_record.site_page_id = site_pages.id "
        + "WHERE site_pages.versionId IN :versions "
        + "AND day >= :start "
        + "AND day <= :end GROUP BY site_pages.versionId",
      nativeQuery = true)
  List<PageViewsByVersion> findEachVersionPageViewsFor(
      @Param("versions") Collection<Integer> versions, @Param("start") long start, @Param("end") long end);

}
