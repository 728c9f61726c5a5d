package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for SiteUserRole.
 *
 */
@Repository
public interface SiteUserRoleRepository extends CrudRepository<SiteUserRole, SiteUserRoleID> {
  /**
   * Removes the role rows of every user of the site.
   */
  void deleteByIdSiteId(Integer id);

  List<SiteUserRole> findByIdSiteId(Integer siteId);
  
  List<SiteUserRole> findByIdUserId(Integer userId);

  /**
   * Find a List of SiteUserRole with the given siteId and site role.
   * 
   * @param siteId The siteId.
   * @param siteRole The role of the users.
   * @return The siteUserRoles list.
   */
  List<SiteUserRole> findByIdSiteIdAndSiteRole(Integer siteId, String siteRole);
  
  /**
   * Organization admins and moderators count whatever the site. AND binds tighter than OR, so the
   * site test applies only to site roles. count(*) counts joined rows, not distinct users.
   */
  @Query(value = "SELECT COUNT(*) FROM users LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
      + "WHERE users.organizationId = ?1 AND (users.organizationRole IN ('ROLE_ORGANIZATION_ADMIN', 'ROLE_ORGANIZATION_MODERATOR') OR "
      + "site_user_role.siteId = ?2 AND site_user_role.role IN ('ROLE_SITE_ADMIN', 'ROLE_SITE_MODERATOR'))", nativeQuery = true)
  Integer countUsersWithModerationRights(Integer organizationId, Integer siteId);
  
  /**
   * Owners count as moderators here. Site state and organization are not checked.
   */
  @Query(value = "SELECT * FROM site_user_role "
      + "WHERE userId = ?1 AND (role = 'ROLE_SITE_OWNER' OR role = 'ROLE_SITE_ADMIN' OR role = 'ROLE_SITE_MODERATOR')", nativeQuery = true)
  List<SiteUserRole> findUserModeratedSites(Integer userId);
  
  @Query(value = "SELECT * FROM site_user_role "
      + "WHERE userId = ?1 AND (role = 'ROLE_SITE_OWNER')", nativeQuery = true)
  List<SiteUserRole> findUserSitesOwned(Integer userId);

  List<SiteUserRole> findByIdUserIdAndSiteRole(Integer userId, String siteRole);

  List<SiteUserRole> findByIdSiteIdInAndSiteRole(Collection<Integer> siteIds, String role);
  
  /**
   * Find a list of SiteUserRole with the given user id and one of the given site roles
   * 
   * @param userId The user id
   * @param siteRoles The site roles
   * @return The list of SiteUserRole
   */
  List<SiteUserRole> findByIdUserIdAndSiteRoleIn(Integer userId, List<String> siteRoles);
	
  void deleteByIdUserId(Integer userId);

  List<SiteUserRole> findByIdUserIdAndIdSiteIdIn(Integer id, Collection<Integer> collect);
  
  /**
   * The user is ?1 and the organization is ?2, the reverse of
   * SiteRepository.findAllModeratedSitesForUser. Only sites that are neither disabled nor deleted
   * are returned.
   */
  @Query(value = "SELECT site_user_role.* FROM site_user_role " + 
      "JOIN sites ON site_user_role.siteId=sites.siteId " + 
      "WHERE userId = ?1 AND (site_user_role.role = 'ROLE_SITE_OWNER' OR site_user_role.role = 'ROLE_SITE_ADMIN' OR site_user_role.role = 'ROLE_SITE_MODERATOR') AND sites.isDisabled = false AND sites.isDeleted = false AND sites.organizationId = ?2"
   , nativeQuery = true)
  List<SiteUserRole> findUserModeratedOrganizationActiveSites(Integer userId, Integer organizationId);

  /**
   * the users with the given roles, except the users in the given list
   * 
   * @param siteId the site ID
   * @param userIds the user IDs
   * @param roles the site roles
   * @return the users with the given roles, which are associated to the site and are not in the provided usersList
   */
  List<SiteUserRole> findByIdSiteIdAndIdUserIdNotInAndSiteRoleIn(Integer siteId, List<Integer> userIds,
      List<String> roles);
}
