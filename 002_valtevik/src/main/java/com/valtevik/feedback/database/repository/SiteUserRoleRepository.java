/*
 * Repository for site role grants, each keyed by a composite id of site and user with a role name
 * in siteRole. Derived methods reach into that id with names such as IdSiteId and IdUserId, while
 * native queries cover checks that span users, organizations and site flags.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SiteUserRoleRepository extends CrudRepository<SiteUserRole, SiteUserRoleID>{
    
    /**
     * Removes every role on the site, whoever holds it.
     */
    void deleteByIdSiteId(Integer siteId);
    
    List<SiteUserRole> findByIdSiteId (Integer siteId);
    
    List<SiteUserRole> findByIdUserId (Integer userId);

    List<SiteUserRole> findByIdSiteIdAndSiteRole (Integer siteId, String role);
    
	/**
	 * AND binds tighter than OR, so a user counts for holding an organization admin or moderator
	 * role, or for being a site admin or moderator of this site. Site owners are not part of the
	 * site-role list.
	 */
	@Query(value = "SELECT COUNT(*) FROM users LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
			+ "WHERE users.organizationId = ?1 "
			+ "AND (users.organizationRole IN ('ROLE_ORGANIZATION_ADMIN', 'ROLE_ORGANIZATION_MODERATOR') OR site_user_role.siteId = ?2 AND site_user_role.role IN ('ROLE_SITE_ADMIN', 'ROLE_SITE_MODERATOR'))", 
			nativeQuery= true)
	Integer countUsersWithModerationRights (Integer organizationId, Integer siteId);
	
	/**
	 * Lists the user's owner, admin and moderator grants over all sites, whatever the site's
	 * state.
	 */
	@Query(value = "SELECT * FROM site_user_role WHERE userId = ?1 AND (role = 'ROLE_SITE_OWNER' OR role = 'ROLE_SITE_ADMIN' OR role = 'ROLE_SITE_MODERATOR')", 
			nativeQuery= true)
	List<SiteUserRole> findUserModeratedSites (Integer userId);
	
	@Query(value = "SELECT * FROM site_user_role WHERE userId = ?1 AND (role = 'ROLE_SITE_OWNER')", 
			nativeQuery= true)
	List<SiteUserRole> findUserSitesOwned (Integer userId);
	
    List<SiteUserRole> findByIdUserIdAndSiteRole (Integer userId, String role);
    
    List<SiteUserRole> findByIdSiteIdInAndSiteRole (Collection<Integer> siteIds, String role);
    
    List<SiteUserRole> findByIdUserIdAndSiteRoleIn (Integer userId, List<String> roles);
    
    void deleteByIdUserId (Integer userId);
    
    List<SiteUserRole> findByIdUserIdAndIdSiteIdIn(Integer userId, Collection<Integer> siteIds);
	
	/**
	 * The first parameter is the user and the second the organization; disabled or deleted sites
	 * are excluded.
	 */
	@Query(value = "SELECT site_user_role.* FROM site_user_role JOIN sites ON site_user_role.siteId=sites.siteId "
			+ "WHERE userId = ?1 "
			+ "AND (site_user_role.role = 'ROLE_SITE_OWNER' OR site_user_role.role = 'ROLE_SITE_ADMIN' OR site_user_role.role = 'ROLE_SITE_MODERATOR') "
			+ "AND sites.isDisabled = false AND sites.isDeleted = false AND sites.organizationId = ?2", nativeQuery = true)
	List<SiteUserRole> findUserModeratedOrganizationActiveSites (Integer userId, Integer organizationId);

	/**
	 * Returns the site's grants with one of the given roles, except those held by the listed
	 * users.
	 */
	List<SiteUserRole> findByIdSiteIdAndIdUserIdNotInAndSiteRoleIn(Integer siteId, List<Integer> userIdsToNotDelete, List <String> roles);
}
