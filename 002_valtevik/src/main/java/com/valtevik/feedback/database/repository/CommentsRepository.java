package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.CommentsCountBySitePage;
import com.valtevik.feedback.database.entities.custom.CommentsCountByVersion;
import com.valtevik.feedback.database.entities.custom.CounterByPage;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 *
 * JPA interface for Comment model.
 */
@Repository
public interface CommentsRepository extends
    JpaRepository<Comment, Long>, CustomizedCommentsRepository, JpaSpecificationExecutor<Comment> {

  /**
   * Parameters are positional: ?1 is the version id and ?2 is the state. The inner joins drop
   * comments whose user has no user_details row, and comments from accounts with either deleted
   * role are not counted.
   */
  @Query(value = "SELECT COUNT(*) FROM comments c "
      + "INNER JOIN users u ON c.userId = u.userId "
      + "INNER JOIN user_details ud ON u.userId = ud.userId "
      + "INNER JOIN site_pages sp ON c.site_page_id = sp.id "
      + "INNER JOIN versions v ON sp.versionId = v.versionId "
      + "WHERE c.commentState = ?2 AND ud.role <> 'ROLE_ACCOUNT_DELETED' AND ud.role <> 'ROLE_DELETED_DEFAULT' "
      + "AND v.versionId = ?1", nativeQuery = true)
  Integer countByPageVersionAndState(final Integer versionId, final String state);

  Long countByPageVersionInAndState(final List<Version> siteVersions, final String commentState);
  Integer countByPageVersion(final Version siteVersion);

  /**
   * Derived deletes must run inside a transaction. This one declares none, so the caller must
   * provide it, unlike deleteByUserId.
   */
  void deleteByPageVersion(Version siteVersion);

  List<Comment> findByPage(SitePage sitePage);

  List<Comment> findByReferedComment(final Long referedCommentId);

  List<Comment> findAllByUserId(final Integer userId);

  /**
   * Keeps only deletion dates strictly before date.
   */
  List<Comment> findByStateAndDeletionDateLessThan(String commentState, Timestamp date);

  /**
   * Counts top-level comments (no referedComment) by the user on any version of the site. ?2 is a
   * site id, not a version id.
   */
  @Query(value = "SELECT COUNT(comments.commentId) FROM comments "
      + "WHERE ( comments.userId = ?1 AND comments.site_page_id IN "
      + "(SELECT id from site_pages, versions WHERE site_pages.versionId = versions.versionId AND versions.siteId = ?2) "
      + "AND comments.referedComment IS NULL)", nativeQuery = true)
  Integer countByUserAndVersionAndReferedCommentIsNull(final Integer userId, final Integer siteId);

  Long countByPageVersionInAndStateAndReferedCommentIsNull(
      final List<Version> siteVersions, final String commentState);

  /**
   * Same scope as the query above, but counts replies only.
   */
  @Query(value = "SELECT COUNT(comments.commentId) FROM comments "
      + "WHERE ( comments.userId = ?1 AND comments.site_page_id IN "
      + "(SELECT id from site_pages, versions WHERE site_pages.versionId = versions.versionId AND versions.siteId = ?2) "
      + "AND comments.referedComment IS NOT NULL)", nativeQuery = true)
  Integer countByUserAndVersionAndReferedCommentNotNull(final Integer userId, final Integer siteId);

  /**
   * Returns every comment, top-level or reply, by the user on the site in the given state.
   */
  @Query(value = "SELECT * FROM comments "
      + "WHERE comments.userId = ?1 AND comments.site_page_id IN "
      + "(SELECT id from site_pages, versions WHERE site_pages.versionId = versions.versionId AND versions.siteId = ?2) "
      + "AND comments.commentState = ?3", nativeQuery = true)
  List<Comment> findAllByUserAndSiteAndState(final Integer userId, final Integer siteId, final String state);


  List<Comment> findByPageVersionInAndState(List<Version> siteVersions, String commentState);


  List<Comment> findAllByPageVersionIn(List<Version> siteVersions);


  /**
   * Keeps creation dates strictly before date. date must use the same long encoding as
   * creationDate.
   */
  List<Comment> findByPageVersionInAndStateAndCreationDateLessThan(List<Version> versions,
      String commentState, long date);


  List<Comment> findAllByLastEditUserId(Integer userId);

  /**
   * Both bounds are inclusive.
   */
  long countByPageVersionInAndCreationDateGreaterThanEqualAndCreationDateLessThanEqual(
      List<Version> siteVersions,
      long recentDate, long now);

  /**
   * MAX yields null when no comment exists on those versions, so the result can be null.
   */
  @Query(value = "SELECT MAX(creationDate) FROM comments WHERE site_page_id IN (SELECT id from site_pages "
                 + "WHERE versionId IN (:versions))", nativeQuery = true)
  Long findLastCreationDate(
      @Param("versions") final List<Integer> siteVersions);

  /**
   * COUNT(DISTINCT) counts each comment once per version. The creationDate test in WHERE removes
   * the RIGHT JOIN rows that have no comment, so a version with no comment in [start, end] gets no
   * row rather than a zero.
   */
  @Query(value =
      "SELECT COUNT(DISTINCT commentId) as commentsCount, site_pages.versionId as versionId "
          + "FROM comments RIGHT JOIN site_pages ON comments.site_page_id = site_pages.id "
          + "WHERE site_pages.versionId IN :versions AND "
          + "creationDate >= :start AND creationDate <= :end GROUP BY site_pages.versionId",
      nativeQuery = true)
  List<CommentsCountByVersion> findEachVersionCommentsCountFor(
      @Param("versions") Collection<Integer> siteVersions, @Param("start") long start,
      @Param("end") long end);

  /**
   * Pages with no comment in [start, end] are left out of the result rather than returned with
   * zero.
   */
  @Query(value =
      "SELECT site_page_id as sitePageId, COUNT(commentId) as commentsCount "
          + "FROM comments WHERE site_page_id IN :sitePages AND "
          + "creationDate >= :start AND creationDate <= :end GROUP BY site_page_id",
      nativeQuery = true)
  List<CommentsCountBySitePage> findEachSitePageCommentsCountFor(
      @Param("sitePages") Collection<Long> sitePages, @Param("start") long start,
      @Param("end") long end);

  /**
   * Returns the most-commented pages in [start, end], at most limit rows. Pages tied on count come
   * in no set order.
   */
  @Query(value =
      "SELECT site_pages.id as sitePageid, site_pages.versionId as versionId, site_pages.title as pageTitle, site_pages.relPath as relPath, "
          + "COUNT(DISTINCT commentId) as countValue "
          + "FROM comments INNER JOIN site_pages ON comments.site_page_id = site_pages.id "
          + "WHERE site_pages.versionId IN :versions AND "
          + "creationDate >= :start AND creationDate <= :end GROUP BY site_pages.id, site_pages.versionId ORDER BY countValue DESC LIMIT :limit",
      nativeQuery = true)
  List<CounterByPage> findMostCommentedPages(
      @Param("versions") Collection<Integer> siteVersions, @Param("start") long start,
      @Param("end") long end, @Param("limit") int limit);



  /**
   * Returns the number of block-level comments displayed for anonymous user on the webapp, depending on a specific element id.
   * The results do not return unnamed deleted comments and comments deleted or on hold
   * belonging to the current user.
   *
   * @param currentElementId The block element id.
   * @param siteCommentFile  The relative path of the page.
   * @param currentVersionId The version id.
   * @return Number of block-level comments displayed for anon.
   */
  @Query(value = "SELECT COUNT(aux.commentId) FROM ("
      + "SELECT c.* FROM (comments c "
      + "INNER JOIN user_details ud ON c.userId = ud.userId) "
      + "WHERE ud.role NOT IN ('ROLE_ACCOUNT_DELETED','ROLE_DELETED_DEFAULT') "
      + "AND c.referedComment IS NULL "
      + "AND (c.commentState = 'open' OR c.commentState = 'resolved' ) "
      + "AND c.site_page_id in (SELECT id FROM site_pages WHERE site_pages.relPath = :pagePath "
      + "AND site_pages.versionId = :versionId) AND c.blockElementId = :blockElementId) as aux",
      nativeQuery = true)
  Integer countBlockLevelCommentsForAnonymous(
      @Param("blockElementId") String currentElementId,
      @Param("pagePath") String siteCommentFile,
      @Param("versionId") Integer currentVersionId
  );

  /**
   * Returns the number of block-level comments displayed for user with moderation rights on the webapp, depending on a specific element id.
   *
   * @param currentElementId The block element id.
   * @param siteCommentFile  The relative path of the page.
   * @param currentVersionId The version id.
   * @return Number of block-level comments displayed for user with moderation rights.
   */
  @Query(value = "SELECT COUNT(aux.commentId) FROM ("
      + "SELECT c.* FROM (comments c "
      + "INNER JOIN user_details ud ON c.userId = ud.userId) "
      + "WHERE ud.role NOT IN ('ROLE_ACCOUNT_DELETED','ROLE_DELETED_DEFAULT') "
      + "AND c.referedComment IS NULL "
      + "AND c.site_page_id in (SELECT id FROM site_pages WHERE site_pages.relPath = :pagePath "
      + "AND site_pages.versionId = :versionId) AND c.blockElementId = :blockElementId) as aux",
      nativeQuery = true)
  Integer countBlockLevelCommentsForUserWithModerationRights(
      @Param("blockElementId") String currentElementId,
      @Param("pagePath") String siteCommentFile,
      @Param("versionId") Integer currentVersionId
  );

  /**
   * Returns the number of block-level comments displayed for regular user on the webapp, depending on a specific element id.
   * The results do not return unnamed deleted comments and comments that are in deleted or on hold states
   * belonging to other users.
   *
   * @param currentElementId The block element id.
   * @param siteCommentFile  The relative path of the page.
   * @param currentVersionId The version id.
   * @param currentUserId    The current user id.
   * @return Number of block-level comments displayed for regular user.
   */
  @Query(value = "SELECT COUNT(aux.commentId) FROM ("
      + "SELECT c.* FROM (comments c "
      + "INNER JOIN user_details ud ON c.userId = ud.userId) "
      + "WHERE ud.role NOT IN ('ROLE_ACCOUNT_DELETED','ROLE_DELETED_DEFAULT') "
      + "AND c.referedComment IS NULL "
      + "AND (c.commentState = 'open' OR c.commentState = 'resolved' OR "
      + "(c.userId=:currentUserId AND c.commentState in ('new', 'deleted'))) "
      + "AND c.site_page_id in (SELECT id FROM site_pages WHERE site_pages.relPath = :pagePath "
      + "AND site_pages.versionId = :versionId) AND c.blockElementId = :blockElementId) as aux",
      nativeQuery = true)
  Integer countBlockLevelCommentsForRegularUser(
      @Param("blockElementId") String currentElementId,
      @Param("pagePath") String siteCommentFile,
      @Param("versionId") Integer currentVersionId,
      @Param("currentUserId") Integer currentUserId
  );

  /**
   * The annotation supplies the transaction that a derived delete needs.
   */
  @Transactional
  void deleteByUserId(Integer userId);


  List<Comment> findByUserIdAndState(Integer userId, String commentState);
}
