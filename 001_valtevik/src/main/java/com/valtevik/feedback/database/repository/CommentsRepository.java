/*
 * Spring Data repository for Comment rows that mixes queries derived from method names, native SQL
 * counts and searches, paging and sorting, specification queries, and the
 * CustomizedCommentsRepository paged search implemented in CustomizedCommentsRepositoryImpl. Many
 * native queries drop comments whose author's user_details role is ROLE_ACCOUNT_DELETED or
 * ROLE_DELETED_DEFAULT, but the derived queries and the per-user site counts apply no such filter.
 * Top-level comments are told apart from the rest by a null referedComment.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.CommentsCountBySitePage;
import com.valtevik.feedback.database.entities.custom.CommentsCountByVersion;
import com.valtevik.feedback.database.entities.custom.CounterByPage;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import jakarta.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

// sonar:off
@Repository
public interface CommentsRepository extends PagingAndSortingRepository<Comment, Long>, CustomizedCommentsRepository,
    JpaSpecificationExecutor<Comment> { // sonar:on
  /**
   * Positional parameters are swapped against the SQL order: ?1 is versionId and ?2 is the state.
   * The inner joins also drop any comment lacking a matching user, user_details, site page or
   * version row, not only those by deleted-role authors.
   */
  @Query(value = "SELECT COUNT(*) FROM comments c INNER JOIN users u ON c.userId = u.userId "
      + "INNER JOIN user_details ud ON u.userId = ud.userId "
      + "INNER JOIN site_pages sp ON c.site_page_id = sp.id "
      + "INNER JOIN versions v ON sp.versionId = v.versionId "
      + "WHERE c.commentState = ?2 "
      + "AND ud.role <> 'ROLE_ACCOUNT_DELETED' "
      + "AND ud.role <> 'ROLE_DELETED_DEFAULT' "
      + "AND v.versionId = ?1", nativeQuery = true)
  Integer countByPageVersionAndState(Integer versionId, String string);

  Long countByPageVersionInAndState(List<Version> versions, String state);
  
  Integer countByPageVersion(Version version);
  
  void deleteByPageVersion(Version version);

  List<Comment> findByPage(SitePage page);
  
  /**
   * Matches comments whose referedComment column equals the given comment id.
   */
  List<Comment> findByReferedComment(Long referedComment);

  List<Comment> findAllByUserId(Integer userId);

  /**
   * The comparison is strict, so a comment whose deletionDate equals the given timestamp is not
   * returned.
   */
  List<Comment> findByStateAndDeletionDateLessThan(String state, Timestamp deletionDate);

  /**
   * Despite the Version in the name, ?2 is a site id; the subquery collects every page of every
   * version of that site and counts the user's comments there with a null referedComment.
   */
  @Query(value = "SELECT COUNT(comments.commentId) FROM comments WHERE ( "
      + "comments.userId = ?1 AND comments.site_page_id IN "
      + "(SELECT id from site_pages, versions WHERE site_pages.versionId = versions.versionId AND versions.siteId = ?2) "
      + "AND comments.referedComment IS NULL)", nativeQuery = true)
  Integer countByUserAndVersionAndReferedCommentIsNull(Integer userId, Integer siteId);

  Long countByPageVersionInAndStateAndReferedCommentIsNull(List<Version> versions, String state);

  /**
   * Counts the other side of the method above; for the same user and site, the two results add up
   * to all of that user's comments on the site.
   */
  @Query(value = "SELECT COUNT(comments.commentId) FROM comments WHERE ( "
      + "comments.userId = ?1 AND comments.site_page_id IN "
      + "(SELECT id from site_pages, versions WHERE site_pages.versionId = versions.versionId AND versions.siteId = ?2) "
      + "AND comments.referedComment IS NOT NULL)", nativeQuery = true)
  Integer countByUserAndVersionAndReferedCommentNotNull(Integer userId, Integer siteId);

  /**
   * Returns whole comment rows, with no filter on the author's role.
   */
  @Query(value
      = "SELECT * FROM comments WHERE comments.userId = ?1 AND comments.site_page_id IN "
          + "(SELECT id from site_pages, versions WHERE "
          + "site_pages.versionId = versions.versionId AND versions.siteId = ?2) AND comments.commentState = ?3",
      nativeQuery = true)
  List<Comment> findAllByUserAndSiteAndState(Integer userId, Integer siteId, String state);

  List<Comment> findByPageVersionInAndState(List<Version> versions, String state);

  List<Comment> findAllByPageVersionIn(List<Version> versions);

  /**
   * creationDate is a long compared strictly below the given value.
   */
  List<Comment> findByPageVersionInAndStateAndCreationDateLessThan(List<Version> versions, String commentState,
      long creationDate);

  List<Comment> findAllByLastEditUserId(Integer lastEditUserId);

  /**
   * Both bounds are inclusive: with start 100 and end 200, comments created at 100 and at 200 are
   * both counted.
   */
  long countByPageVersionInAndCreationDateGreaterThanEqualAndCreationDateLessThanEqual(List<Version> versions,
      long start, long end);

  /**
   * Takes version ids rather than Version entities; SQL MAX over no rows yields NULL, so the
   * result is null when those versions have no comments.
   */
  @Query(value = "SELECT MAX(creationDate) FROM comments WHERE site_page_id IN " +
      "(SELECT id from site_pages WHERE versionId IN (:versions))", nativeQuery = true)
  Long findLastCreationDate(@Param("versions") List<Integer> versions);

  /**
   * Although site_pages is right-joined, the creationDate range in WHERE fails for pages without
   * comments, so a version with no comments in range gets no row rather than a zero count.
   */
  @Query(value = "SELECT COUNT(DISTINCT commentId) as commentsCount, site_pages.versionId as versionId FROM comments " +
    "RIGHT JOIN site_pages ON comments.site_page_id = site_pages.id WHERE site_pages.versionId IN :versions " +
    "AND creationDate >= :start AND creationDate <= :end GROUP BY site_pages.versionId", nativeQuery = true)
  List<CommentsCountByVersion> findEachVersionCommentsCountFor(@Param("versions") Collection<Integer> versions,
                                                               @Param("start") long start,
                                                               @Param("end") long end);

  /**
   * Only pages with at least one comment in the inclusive range appear in the result.
   */
  @Query(value = "SELECT site_page_id as sitePageId, COUNT(commentId) as commentsCount FROM comments " +
    "WHERE site_page_id IN :sitePages AND creationDate >= :start AND creationDate <= :end GROUP BY site_page_id",
    nativeQuery = true)
  List<CommentsCountBySitePage> findEachSitePageCommentsCountFor(@Param("sitePages") Collection<Long> sitePages,
                                                           @Param("start") long start,
                                                           @Param("end") long end);

  /**
   * Counts distinct comments per page in the inclusive range and returns the top limit pages,
   * highest count first; pages with equal counts come back in no fixed order.
   */
  @Query(value = "SELECT site_pages.id as sitePageid, site_pages.versionId as versionId, site_pages.title as pageTitle, site_pages.relPath as relPath, " +
    "COUNT(DISTINCT commentId) as countValue FROM comments " +
    "INNER JOIN site_pages ON comments.site_page_id = site_pages.id WHERE site_pages.versionId IN :versions " +
    "AND creationDate >= :start AND creationDate <= :end GROUP BY site_pages.id, site_pages.versionId ORDER BY countValue DESC LIMIT :limit", nativeQuery = true)
  List<CounterByPage> findMostCommentedPages(@Param("versions") Collection<Integer> versions, @Param("start") long start, @Param("end") long end, @Param("limit") int limit);
  
  /**
   * Anonymous visitors see only top-level comments in state open or resolved on the given block of
   * the page found by relPath and version.
   */
  @Query(value = "SELECT COUNT(aux.commentId) FROM (SELECT c.* FROM "
      + "(comments c INNER JOIN user_details ud ON c.userId = ud.userId)"
      + " WHERE ud.role NOT IN ('ROLE_ACCOUNT_DELETED','ROLE_DELETED_DEFAULT')"
      + " AND c.referedComment IS NULL" 
      + " AND (c.commentState = 'open' OR c.commentState = 'resolved' )"
      + " AND c.site_page_id in"
      + " (SELECT id FROM site_pages WHERE site_pages.relPath = :pagePath"
      + " AND site_pages.versionId = :versionId) AND c.blockElementId = :blockElementId) "
      + "as aux", nativeQuery = true)
  Integer countBlockLevelCommentsForAnonymous(
      @Param("blockElementId") String blockElementId,
      @Param("pagePath") String pagePath,
      @Param("versionId") Integer versionId);
  
  /**
   * Same block and page match as the anonymous count, but with no state condition, so every state
   * is counted.
   */
  @Query(value = "SELECT COUNT(aux.commentId) FROM (SELECT c.* FROM "
      + "(comments c INNER JOIN user_details ud ON c.userId = ud.userId)"
      + " WHERE ud.role NOT IN ('ROLE_ACCOUNT_DELETED','ROLE_DELETED_DEFAULT')"
      + " AND c.referedComment IS NULL" 
      + " AND c.site_page_id in"
      + " (SELECT id FROM site_pages WHERE site_pages.relPath = :pagePath"
      + " AND site_pages.versionId = :versionId) AND c.blockElementId = :blockElementId) "
      + "as aux", nativeQuery = true)
  Integer countBlockLevelCommentsForUserWithModerationRights(
      @Param("blockElementId") String blockElementId,
      @Param("pagePath") String pagePath,
      @Param("versionId") Integer versionId);
  
  /**
   * Adds the caller's own new or deleted comments to the open and resolved ones; another user's
   * new comment is still left out.
   */
  @Query(value = "SELECT COUNT(aux.commentId) FROM (SELECT c.* FROM "
      + "(comments c INNER JOIN user_details ud ON c.userId = ud.userId)"
      + " WHERE ud.role NOT IN ('ROLE_ACCOUNT_DELETED','ROLE_DELETED_DEFAULT')"
      + " AND c.referedComment IS NULL" 
      + " AND (c.commentState = 'open' OR c.commentState = 'resolved' OR"
      + " (c.userId=:currentUserId AND c.commentState in ('new', 'deleted')))"
      + " AND c.site_page_id in"
      + " (SELECT id FROM site_pages WHERE site_pages.relPath = :pagePath"
      + " AND site_pages.versionId = :versionId) AND c.blockElementId = :blockElementId) "
      + "as aux", nativeQuery = true)
  Integer countBlockLevelCommentsForRegularUser(
      @Param("blockElementId") String blockElementId,
      @Param("pagePath") String pagePath,
      @Param("versionId") Integer versionId,
      @Param("currentUserId") Integer currentUserId);

  @Transactional
  void deleteByUserId(Integer userId);

  List<Comment> findByUserIdAndState(Integer id, String string);
}
