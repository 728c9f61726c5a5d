package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.SiteCommunityCount;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for accessing the users.
 *
 */
@Repository
public interface UsersRepository extends PagingAndSortingRepository<User, Integer>, CrudRepository<User, Integer>, CustomizedUserRepository {

    /**
     * Every ?1 is the site id. The user_details join drops anonymous and deleted accounts. A
     * remaining user is kept if any of three holds: an organization role other than member or
     * billing manager in the organization that owns the site, a site_user_role row for this site,
     * or a comment on a page of one of the site's versions. The siteId filter sits in the LEFT
     * JOIN condition rather than in WHERE, so users with no role on the site still reach the WHERE
     * clause. The string has no ORDER BY, so it can be used alone or followed by
     * siteOwnerOrderClause. The count query of findUsersByActiveCommentsOrUserHasSiteRole repeats
     * this text by hand, so changes made here must be copied there or page totals will no longer
     * match the rows.
     */
    String activeSiteUsersQuery = "SELECT users.* FROM users "
            + "JOIN user_details ON users.userId=user_details.userId AND user_details.role "
            + "NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
            + "') "
            + "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 "
            + "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
            + "WHERE (" + "(users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER"
            + "', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1))"
            + "OR users.userId = site_user_role.userId OR users.userId IN (" + "SELECT DISTINCT comments.userId FROM comments "
            + "JOIN site_pages ON comments.site_page_id = site_pages.id JOIN versions ON site_pages.versionId = versions.versionId "
            + "JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1))";
    /**
     * This clause is appended after activeSiteUsersQuery, so its ?1 binds to the same site id. The
     * IN test is true for users found by the subquery: site owners of ?1, and organization owners
     * matched through the sites join. DESC places those rows first, everyone else follows, and
     * each group is sorted by name. Example: owner Zoe and non-owners Adam and Bob come out as
     * Zoe, Adam, Bob.
     */
    String siteOwnerOrderClause = "ORDER BY users.userId IN (SELECT DISTINCT users.userId FROM users "
            + "LEFT JOIN site_user_role ON (site_user_role.userId = users.userId AND site_user_role.role='"
            + "ROLE_SITE_OWNER') "
            + "OR users.organizationRole='ROLE_ORGANIZATION_OWNER' "
            + "JOIN sites ON sites.siteId = site_user_role.siteId AND site_user_role.siteId = ?1 AND sites.organizationId = users.organizationId) DESC, users.name ASC";

    /**
     * Find a user by its email and organization id.
     *
     * @param email The email to search for.
     * @param organizationId The organization id to search for.
     *
     * @return Optional of user if found.
     */
    Optional<User> findByEmailAndOrganizationOrganizationId(String email, String organizationId);

    /**
     * Find users based on commented users on the site or users who have roles
     * on the site or their organization role.
     *
     * @param id The site id.
     * @param pageable The pagination details.
     * 
     * @return The found users.
     */
    @SuppressWarnings( "all" )
    @Query(
            value = activeSiteUsersQuery + " " + siteOwnerOrderClause,
            countQuery = "SELECT COUNT(*) FROM users "
            + "JOIN user_details ON users.userId=user_details.userId AND user_details.role "
            + "NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
            + "') "
            + "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 "
            + "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
            + "WHERE ("
            + "(users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER"
            + "', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1))"
            + " OR users.userId = site_user_role.userId OR users.userId IN ("
            + "SELECT DISTINCT comments.userId FROM comments "
            + "JOIN site_pages ON comments.site_page_id = site_pages.id "
            + "JOIN versions ON site_pages.versionId = versions.versionId "
            + "JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1"
            + "))",
            nativeQuery = true
    )
    Page<User> findUsersByActiveCommentsOrUserHasSiteRole(Integer id, Pageable pageable);

    /**
     * Returns organization members who commented on a page of site ?1 but hold no role on that
     * site, sorted by name. The parameter named testId is that site id and is bound only by
     * position, as ?1. DISTINCT collapses the one row per comment that the comments join produces,
     * so a member with five comments appears once. ROLE_ORGANIZATION_MEMBER is matched as an exact
     * string in both queries.
     */
    @SuppressWarnings( "all" )
    @Query(value = "SELECT DISTINCT users.* FROM users "
            + "JOIN user_details ON users.userId=user_details.userId AND user_details.role "
            + "NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
            + "') "
            + "JOIN comments ON users.userId = comments.userId "
            + "JOIN site_pages ON site_pages.id = comments.site_page_id "
            + "JOIN versions ON versions.versionId = site_pages.versionId "
            + "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 "
            + "WHERE users.userId NOT IN ("
            + "SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1) "
            + "AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER'"
            + "ORDER BY users.name",
            countQuery = "SELECT COUNT(*) FROM users "
            + "JOIN user_details ON users.userId=user_details.userId AND user_details.role "
            + "NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
            + "') "
            + "JOIN comments ON users.userId = comments.userId "
            + "JOIN site_pages ON site_pages.id = comments.site_page_id "
            + "JOIN versions ON versions.versionId = site_pages.versionId "
            + "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 "
            + "WHERE users.userId NOT IN ("
            + "SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1)"
            + "AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER'",
            nativeQuery = true
    )
    Page<User> findMemberUsersByActiveComments(@SuppressWarnings("unused") Integer testId, Pageable pageable);

    /**
     * Find users based on commented users on the site or users who have roles
     * on the site or their organization role.
     *
     * @param id The site id.
     * 
     * @return The found users.
     */
    @Query(
            value = activeSiteUsersQuery,
            nativeQuery = true
    )
    Iterable<User> findUsersByActiveCommentsOrSiteRole(Integer id);

    /**
     * Find platform admin.
     * 
     * @return the platform admin.
     */
    @Query(
            value = "SELECT users.* FROM users INNER JOIN user_details ON users.userId = user_details.userId WHERE user_details.role='ROLE_APPLICATION_ADMIN'",
            nativeQuery = true
    )
    User findPlatformAdmin();

    /**
     * Find organization users by organization id and organization roles.
     *
     * @param id The organization id to search for.
     * @param roles The organization roles to search for.
     *
     * @return The list of users.
     */
    List<User> findByOrganizationOrganizationIdAndOrganizationRoleIn(String id, List<OrganizationRoles> roles);

    /**
     * Find number of users of a site within an organization.
     *
     * @param siteId The site id to search for.
     * @param organizationId The organization id.
     * @return The number of users.
     */
    @Query(value = "SELECT COUNT(DISTINCT users.userID)"
    + " FROM users JOIN user_details ON users.userId = user_details.userId"
    + " LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1"
    + " WHERE"
    + "   (user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
                    + "')"
                    + "       OR users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER"
                    + "', 'ROLE_ORGANIZATION_BILLING_MANAGER'))"
    + "   AND ("
    + "    users.userID IN ("
    + "      SELECT userID"
    + "      FROM comments"
    + "      JOIN site_pages ON comments.site_page_id = site_pages.id"
    + "      JOIN versions ON site_pages.versionId = versions.versionId"
    + "      WHERE versions.siteId = ?1"
    + "    )"
    + "    OR site_user_role.userId IS NOT NULL"
    + "    OR users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER"
    + "', 'ROLE_ORGANIZATION_BILLING_MANAGER')"
    + "  ) AND users.organizationId = ?2",
            nativeQuery = true)
    Integer findSiteUsersCount(Integer siteId, Integer organizationId);

    /**
     * Counts users per site for the site ids in ?1, limited to users of organization ?2. Sites
     * come from site_user_role rows, so a listed site with no site_user_role row gets no entry in
     * the result rather than a zero. Within a site, a visible user counts if they commented on a
     * page of one of its versions, hold a role on it, or have an organization role other than
     * member or billing manager. The comma joins pair each user with every role row of the site,
     * which is why the count is DISTINCT: a user matched through three role rows still counts
     * once. The aliases communityCount and siteId name the columns read into SiteCommunityCount.
     */
    @Query(value = "SELECT count(DISTINCT users.userID) as communityCount, site_user_role.siteId" + 
                    " FROM users, site_user_role, user_details"
                    + " WHERE"
                    + " site_user_role.siteId IN ?1" + 
                    " AND users.organizationId = ?2"
                    + " AND users.userId = user_details.userId"
                    + " AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
                            + "')"
                    + " AND ("
                    + "(users.userID IN (SELECT userID FROM comments, site_pages, versions WHERE versions.siteId = site_user_role.siteId AND site_pages.versionId = versions.versionId AND comments.site_page_id=site_pages.id))"
                    + " OR users.userId = site_user_role.userId"
                    + " OR users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER"
                    + "', 'ROLE_ORGANIZATION_BILLING_MANAGER'))" + 
                    " GROUP BY site_user_role.siteId", 
            nativeQuery = true)
    List<SiteCommunityCount> findSiteUsersCount(List<Integer> siteId, int organizationId);

    /**
     * Find all by email.
     *
     * @param email The email to search for.
     * @return The users with the given email.
     */
    List<User> findAllByEmail(String email);

    /**
     * <p><b>Description:</b> finds all users of the given organization which are visible.</p>
     *
     *
     * @param organizationId the id of the organization.
     * @param pageable the pagination details.
     * @return the found users.
     */
    @Query(
            value = "SELECT DISTINCT users.userID, users.name, users.email, users.organizationId, users.organizationRole " +
                    "FROM users, user_details " +
                    "WHERE " +
                    "(users.userId = user_details.userId" +
                        " AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
                            + "')) " +
                    "AND users.organizationId = ?1",
            countQuery = "SELECT COUNT(*) " +
                    "FROM users " +
                    "INNER JOIN user_details ON users.userId = user_details.userId " +
                    " WHERE " +
                    "(user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
                            + "')) " +
                    "AND users.organizationId = ?1",
            nativeQuery = true)
    Page<User> findAllByOrganizationId(int organizationId, Pageable pageable);

    /**
     * <p><b>Description:</b> counts how many users belongs to the given organization which are visible and
     *      have the roles ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_ADMIN or ROLE_ORGANIZATION_MODERATOR
     * </p>
     *
     *
     * @param organizationId the id of the organization.
     * @return the result of the count.
     */
    @Query(
            value = "SELECT COUNT(users.userID) " +
                    "FROM users, user_details " +
                    "WHERE " +
                    "(users.userId = user_details.userId" +
                    " AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED"
                            + "')) " +
                    "AND users.organizationId = ?1 " +
                    "AND users.organizationRole IN " +
                    "('ROLE_ORGANIZATION_BILLING_MANAGER', " +
                    "'ROLE_ORGANIZATION_ADMIN', " +
                    "'ROLE_ORGANIZATION_MODERATOR')",
            nativeQuery = true)
    long countOrganizationUsersByOrganizationIdWithRoles(int organizationId);

    /**
     * Finds users who either:
     * <ul>
     *   <li>Belong to the organization of the specified site, have the given organization role and either
     *       have no role on the site or have a site role not in the excluded site roles list.</li>
     *   <li>Have a specific role on the site and an organization role not in the excluded
     *       organization roles list.</li>
     * </ul>
     *
     * @param siteId The site ID.
     * @param singleOrgRole The organization role.
     * @param excludedSiteRoles The excluded site roles.
     * @param siteRole The site role.
     * @param excludedOrgRoles The excluded organization roles.
     *
     * @return A list of users.
     */
    @Query(value = "SELECT DISTINCT users.* FROM users"
			+ " JOIN user_details ON users.userId=user_details.userId"
			+ " AND user_details.role NOT IN ('ROLE_ANONYMOUS', '"
			+ "ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED')" + 
            " LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1" +
			" WHERE (users.organizationRole = ?2 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?3)) AND users.organizationId = "
			+ "(SELECT organizationId FROM sites WHERE sites.siteId = ?1))" +
			" OR (users.userId = site_user_role.userId AND site_user_role.role = ?4 AND users.organizationRole NOT IN (?5))", 
			nativeQuery = true)
	List<User> findBySiteIdAndOrganizationRoleOrSiteRoleAndOrganizationRoleNotIn(Integer siteId, String singleOrgRole,
			List<String> excludedSiteRoles, String siteRole,
			List<String> excludedOrgRoles);
}
