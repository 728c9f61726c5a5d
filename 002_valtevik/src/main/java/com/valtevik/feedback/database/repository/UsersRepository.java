package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.SiteCommunityCount;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Spring Data JPA repository for User keyed by Integer, with the custom methods of
 * CustomizedUserRepository merged in. Most queries are native SQL, so table and column names are
 * written out literally and must be edited here if the schema changes. The excluded account roles
 * ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') are repeated in every query,
 * so a new excluded role has to be added to each copy.
 */
@Repository
public interface UsersRepository
    extends JpaRepository<User, Integer>, CustomizedUserRepository {
	/**
	 * Use organization ID to return user
	 *
	 * @param userEmail User's email
	 * @param organizationId Organization ID
	 * @return User of organization
	 */
	Optional<User> findByEmailAndOrganizationOrganizationId(String userEmail, String organizationId);

	/**
	 * Community members of site ?1. A user matches if any one of these holds: an organization role
	 * other than member or billing manager in the organization that owns the site; a
	 * site_user_role row for this site; or a comment on any page of any version of the site. Every
	 * ?1 binds the same siteId argument. The countQuery of
	 * findUsersByActiveCommentsOrUserHasSiteRole and the body of
	 * findUsersByActiveCommentsOrSiteRole repeat this WHERE clause. Change them together, or page
	 * totals will stop matching page contents. The fragments are joined with no separator, so each
	 * join point needs a space or a parenthesis.
	 */
	final String siteUsersQuery =
	    "SELECT users.* FROM users JOIN user_details ON users.userId=user_details.userId " +
	        "AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
	        "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 " +
	        "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId " +
	        "WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (" +
	        "SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1))" +
	        "OR users.userId = site_user_role.userId OR users.userId " +
	        "IN (SELECT DISTINCT comments.userId FROM comments JOIN site_pages ON comments.site_page_id = site_pages.id JOIN versions ON site_pages.versionId = versions.versionId " +
	        "JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1))";
	/**
	 * Appended after siteUsersQuery with a single space. The IN test is true for owners of the
	 * site (site owner role on ?1, or organization owner of the site's organization). DESC lists
	 * those users first, then everyone by name. It is left out of the countQuery because ordering
	 * does not change a count.
	 */
	final String siteUsersOrderBy =
	    "ORDER BY users.userId IN (SELECT DISTINCT users.userId FROM users " +
	        "LEFT JOIN site_user_role ON (site_user_role.userId = users.userId AND site_user_role.role='ROLE_SITE_OWNER') " +
	        "OR users.organizationRole='ROLE_ORGANIZATION_OWNER' " +
	        "JOIN sites ON sites.siteId = site_user_role.siteId AND site_user_role.siteId = ?1 AND sites.organizationId = users.organizationId) DESC, " +
	        "users.name ASC";

	/**
	 * Get all community members by site ID
	 * Users who meet AT LEAST ONE of these conditions:
	 * - Users who have comments assigned to them on sites
	 * - Owners, managers, administrator or moderator
	 * - Users with roles on sites (Site Owner, Document Manager, Document Writer)
	 *
	 * @param siteId Site ID
	 * @param pageable For pagination
	 * @return Page of users
	 */
	@Query(value = siteUsersQuery + " "  + siteUsersOrderBy,
			countQuery = "SELECT COUNT(*) FROM users " +
					"JOIN user_details ON users.userId=user_details.userId " +
					"AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
					"LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 " +
					"LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId " +
					"WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (" +
					"SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1)) OR users.userId = site_user_role.userId OR users.userId " +
					"IN (SELECT DISTINCT comments.userId FROM comments JOIN site_pages ON comments.site_page_id = site_pages.id JOIN versions ON site_pages.versionId = versions.versionId " +
					"JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1))",
			nativeQuery = true)
	Page<User> findUsersByActiveCommentsOrUserHasSiteRole(final Integer siteId, final Pageable pageable);

	/**
	 * Return users with members role who have activity on sites: comments.
	 * (without one of the roles: site owner, document writer, document manager)
	 *
	 * @param siteId the site ID
	 * @param pageable For pagination
	 * @return Page of users
	 */
	@Query(value = "SELECT DISTINCT users.* FROM users " +
	    "JOIN user_details ON users.userId=user_details.userId " +
	    "AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
	    "JOIN comments ON users.userId = comments.userId " +
	    "JOIN site_pages ON site_pages.id = comments.site_page_id " +
	    "JOIN versions ON versions.versionId = site_pages.versionId " +
	    "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 " +
	    "WHERE users.userId NOT IN (SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1) " +
	    "AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER'" +
			"ORDER BY users.name",
			countQuery = "SELECT COUNT(*) FROM users " +
					"JOIN user_details ON users.userId=user_details.userId " +
					"AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
					"JOIN comments ON users.userId = comments.userId " +
					"JOIN site_pages ON site_pages.id = comments.site_page_id " +
					"JOIN versions ON versions.versionId = site_pages.versionId " +
					"JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 " +
					"WHERE users.userId NOT IN (SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1)AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER'",
			nativeQuery = true)
	Page<User> findMemberUsersByActiveComments(final Integer siteId, final Pageable pageable);

	/**
	 * Get all community members by site ID
	 * Users who meet AT LEAST ONE of these conditions:
	 * - Users who have comments assigned to them on sites
	 * - Users with roles on sites (Site Owner, Document Manager, Document Writer)
	 * - Organization users that are neither members nor billing managers
	 *
	 * @param siteId Site ID
	 * @return Users
	 */
	@Query(value = "SELECT users.* FROM users " +
			"JOIN user_details ON users.userId=user_details.userId " +
			"AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
			"LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 " +
			"LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId " +
			"WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (" +
			"SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1))" +
			"OR users.userId = site_user_role.userId OR users.userId " +
			"IN (SELECT DISTINCT comments.userId FROM comments JOIN site_pages ON comments.site_page_id = site_pages.id JOIN versions ON site_pages.versionId = versions.versionId " +
			"JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1))",
			nativeQuery = true)
	Iterable<User> findUsersByActiveCommentsOrSiteRole(final Integer siteId);

	/**
	 * Retrieve the only platform admin.
	 *
	 * @return the SuperAdmin Object
	 */
	@Query(value = "SELECT u.* FROM users u INNER JOIN user_details d ON u.userId = d.userId WHERE d.role = 'ROLE_APPLICATION_ADMIN'", nativeQuery = true)
	User findPlatformAdmin();

	/**
	 * Calculate the 'community users' constraint count.
	 * <p>That means users of the organization who either:
	 *    <ol><li>Created and are assigned comments on that site</li>
	 *    <li>Has roles on site (Site Owner, Document Manager, Document Writer).</li>
	 *    <li>Have an organization role other than member or billing manager.</li>
	 *    </ol>
	 *</p>
	 *
	 * @param siteId The site ID
	 * @param organizationId The organization ID
	 * @return Community members count
	 */
	@Query(value = "SELECT COUNT(DISTINCT users.userID) FROM users " +
			"JOIN user_details ON users.userId = user_details.userId " +
			"LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 " +
			"WHERE " +
			"  (user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
			"      OR users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER')) " +
			"  AND (" +
			"    users.userID IN (" +
			"      SELECT userID" +
			"      FROM comments" +
			"      JOIN site_pages ON comments.site_page_id = site_pages.id" +
			"      JOIN versions ON site_pages.versionId = versions.versionId" +
			"      WHERE versions.siteId = ?1" +
			"    )" +
			"    OR site_user_role.userId IS NOT NULL" +
			"    OR users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER')" +
			"  ) AND users.organizationId = ?2",
			nativeQuery = true)
	Integer findSiteUsersCount(Integer siteId, Integer organizationId);

	/**
	 * Calculate site community users count of sites that belong to the same organization
	 * By default, count only organization users
	 *
	 * @param sites List of sites that should be considered
	 * @param organizationId The organization ID
	 * @return List of site community users count
	 */
	@Query(value = "SELECT count(DISTINCT users.userID) as communityCount, site_user_role.siteId FROM users, site_user_role, user_details " +
			"WHERE site_user_role.siteId IN ?1 AND users.organizationId = ?2 AND users.userId = user_details.userId " +
			"AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
			"AND ((users.userID IN (SELECT userID FROM comments, site_pages, versions WHERE versions.siteId = site_user_role.siteId " +
			"AND site_pages.versionId = versions.versionId AND comments.site_page_id=site_pages.id)) OR " +
			"users.userId = site_user_role.userId OR users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER')) GROUP BY site_user_role.siteId",
			nativeQuery = true)
	List<SiteCommunityCount> findSiteUsersCount(List<Integer> sites, int organizationId);

	/**
	 * List all users by certain email
	 *
	 * @param email The email address
	 * @return List of all user instances that have the same email
	 */
	List<User> findAllByEmail(String email);

	/**
	 * Only five columns are selected, not users.*. The JPA provider maps native result columns
	 * onto User by name, so any column User maps must also appear in this list. The countQuery has
	 * no DISTINCT, so it counts joined rows.
	 */
	@Query(value = "SELECT DISTINCT users.userID, users.name, users.email, users.organizationId, users.organizationRole FROM users, user_details " +
			"WHERE (users.userId = user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED')) AND users.organizationId = ?1",
			countQuery = "SELECT COUNT(*) FROM users INNER JOIN user_details ON users.userId = user_details.userId " +
					" WHERE (user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED')) AND users.organizationId = ?1",
			nativeQuery = true)
	Page<User> findAllByOrganizationId(int organizationId, Pageable pageable);

	/**
	 * Counts only billing managers, admins and moderators of the organization. Members and owners
	 * are not counted, and neither are anonymous or deleted accounts.
	 */
	@Query(value = "SELECT COUNT(users.userID) FROM users, user_details " +
			"WHERE (users.userId = user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED')) " +
			"AND users.organizationId = ?1 AND users.organizationRole IN " +
			"('ROLE_ORGANIZATION_BILLING_MANAGER', 'ROLE_ORGANIZATION_ADMIN', 'ROLE_ORGANIZATION_MODERATOR')",
			nativeQuery = true)
	long countOrganizationUsersByOrganizationIdWithRoles(int organizationId);

	/**
	 * Derived query: organization.organizationId is compared as a String here. It matches users
	 * whose role is any value in the list, whatever roles the list holds.
	 */
	List<User> findByOrganizationOrganizationIdAndOrganizationRoleIn(String organizationId, List<OrganizationRoles> billingRoles);

	/**
	 * Finds users by site id and which has specific organization role or specific site role and doesn't have organization roles
	 * @param siteId - defines site
	 * @param organizationRole - requested organization role
	 * @param siteRoles - exclude those users from the first part of query
	 * @param siteRole - requested site role
	 * @param organizationRolesNotIn - exclude those users from the second part of query
	 * @return found users
	 */
	@Query(value =
			"SELECT DISTINCT users.* FROM users " +
					"JOIN user_details ON users.userId=user_details.userId " +
					"AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') " +
					"LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 " +
					"WHERE (users.organizationRole = ?2 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?3)) AND " +
						"users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1)) " +
					"OR (users.userId = site_user_role.userId AND site_user_role.role = ?4 AND users.organizationRole NOT IN (?5))",
	        nativeQuery = true)
	List<User> findBySiteIdAndOrganizationRoleOrSiteRoleAndOrganizationRoleNotIn(Integer siteId, String organizationRole, List<String> siteRoles, String siteRole, List<String> organizationRolesNotIn);
}
