/*
 * Spring Data CRUD repository for Site rows keyed by Integer, mixing derived finders with native
 * SQL. The comment queries walk sites to versions to site_pages to comments, so a site shows up in
 * them only if it has at least one version. Other queries join site_user_role with users to find
 * owners, moderators or sites matching a search. Grouped results are mapped onto the
 * SiteCommentsCount, SiteOwner and SiteLastCommentCreationDate projections, and each method stands
 * alone with no call order.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;
import com.valtevik.feedback.database.entities.custom.SiteLastCommentCreationDate;
import com.valtevik.feedback.database.entities.custom.SiteOwner;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The repository for sites.
 *
 */
@Repository
public interface SiteRepository extends CrudRepository<Site, Integer> {

  /**
   * Empty Optional when no site has this name; more than one match makes the call fail instead of
   * picking one.
   */
  Optional<Site> findByName(String name);

  /**
   * Pending counts replies too, while open, reopened and resolved count only top-level comments.
   * Comments by users in a deleted role are dropped. A site with versions but no comments still
   * gets a row of zeros, e.g. one new reply plus one open top comment gives pending 1, open 1.
   */
  @Query(value = "SELECT sites.siteId, "
      + "sum(case when comments.commentState = 'new' then 1 else 0 end) as pendingComments, "
      + "sum(case when comments.commentState = 'open' AND comments.referedComment IS NULL then 1 else 0 end) as openComments, "
      + "sum(case when comments.commentState = 'reopened' AND comments.referedComment IS NULL then 1 else 0 end) as reopenedComments, "
      + "sum(case when comments.commentState = 'resolved' AND comments.referedComment IS NULL then 1 else 0 end) as resolvedComments "
      + "from sites "
      + "INNER JOIN versions ON sites.siteId = versions.siteId "
      + "LEFT JOIN site_pages ON versions.versionId = site_pages.versionId "
      + "LEFT JOIN comments ON site_pages.id = comments.site_page_id "
      + "LEFT JOIN users ON comments.userId = users.userId "
      + "LEFT JOIN user_details ON users.userId = user_details.userId "
      + "WHERE sites.siteId IN ?1 AND "
      + "(user_details.role IS NULL OR (user_details.role <> 'ROLE_ACCOUNT_DELETED' AND user_details.role <> 'ROLE_DELETED_DEFAULT')) "
      + "GROUP BY sites.siteId;", nativeQuery = true)
  List<SiteCommentsCount> findCommentsCount(List<Integer> siteIds);

  /**
   * One row per owner entry; a site without an owner, or an owner without a user_details row,
   * yields nothing.
   */
  @Query(value = "SELECT site_user_role.siteId as siteId, users.email as ownerEmail, users.name as ownerName, " + 
      "user_details.avatarName as ownerAvatar from site_user_role INNER JOIN users ON " + 
      "site_user_role.userId = users.userId INNER JOIN user_details on users.userId = user_details.userId " + 
      "WHERE site_user_role.siteId IN ?1 AND site_user_role.role = 'ROLE_SITE_OWNER'"
      , nativeQuery = true)
  List<SiteOwner> findSiteOwners(Collection<Integer> collect);
  
  /**
   * The WHERE on commentState discards unmatched outer-join rows, so this counts new comments and
   * replies from any author.
   */
  @Query(value = "SELECT count(*) from sites "
      + "INNER JOIN versions ON sites.siteId = versions.siteId "
      + "LEFT JOIN site_pages ON versions.versionId = site_pages.versionId "
      + "LEFT JOIN comments ON site_pages.id = comments.site_page_id "
      + "WHERE comments.commentState = 'new' AND sites.siteId = ?1", nativeQuery = true)
  int countPendingComments(Integer siteId);

  /**
   * Counts comments in every state, replies included, with no filter on the author's role.
   */
  @Query(value = "SELECT count(*) from comments "
      + "INNER JOIN site_pages  ON site_pages.id = comments.site_page_id "
      + "INNER JOIN versions ON versions.versionId = site_pages.versionId "
      + "INNER JOIN sites ON sites.siteId = versions.siteId "
      + "WHERE sites.siteId = ?1", nativeQuery = true)
  int countAllComments(Integer siteId);

  /**
   * MAX skips nulls, so a site with versions but no comments gets a null date.
   */
  @Query(value = "SELECT sites.siteId, MAX(comments.creationDate) as lastCommentCreationDate "
      + "from sites "
      + "INNER JOIN versions ON sites.siteId = versions.siteId "
      + "LEFT JOIN site_pages ON versions.versionId = site_pages.versionId "
      + "LEFT JOIN comments ON site_pages.id = comments.site_page_id "
      + "WHERE sites.siteId IN ?1 "
      + "GROUP BY sites.siteId;", nativeQuery = true)
  List<SiteLastCommentCreationDate> findLastCreationDate(List<Integer> siteIds);
  
  /**
   * A NULL flag makes NOT yield NULL, so such sites are not counted.
   */
  @Query(value = "SELECT COUNT(*) FROM sites WHERE NOT(isDisabled) AND NOT(isDeleted);", nativeQuery = true)
  long countActiveSites();

  /**
   * Substring match on site or owner name; DISTINCT keeps a site matched twice to one row. Deleted
   * sites are excluded but disabled ones are kept.
   */
  @Query(value = "SELECT DISTINCT s.* FROM sites s " +
          "JOIN site_user_role ON site_user_role.siteId = s.siteId AND site_user_role.role = 'ROLE_SITE_OWNER' AND s.isDeleted = false " +
          "JOIN users ON site_user_role.userId = users.userId " +
          "WHERE s.name LIKE %:searchText% OR users.name LIKE %:searchText% " +
          "ORDER BY s.siteId", nativeQuery = true)
  List<Site> findAllSites(@Param("searchText") String searchText);

  /**
   * Includes deleted and disabled sites.
   */
  Iterable<Site> findAllByOrganizationId(int organizationId);
  List<Site> findByOrganizationIdAndIsDeleted(Integer organizationId, Boolean isDeleted);
  
  /**
   * organizationId binds to ?1 and userId to ?2. Any owner, admin or moderator role counts, and
   * disabled or deleted sites are not filtered.
   */
  @Query(value = "SELECT DISTINCT s.* FROM sites s " + 
      "JOIN site_user_role ON site_user_role.siteId=s.siteId " + 
      "WHERE userId = ?2 AND (site_user_role.role = 'ROLE_SITE_OWNER' OR site_user_role.role = 'ROLE_SITE_ADMIN' OR site_user_role.role = 'ROLE_SITE_MODERATOR') AND s.organizationId = ?1"
   , nativeQuery = true)
  Iterable<Site> findAllModeratedSitesForUser(int organizationId, int userId);
}
