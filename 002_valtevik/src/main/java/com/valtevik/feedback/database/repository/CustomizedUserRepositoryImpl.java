/*
 * Builds and runs native SQL searches that return pages of users tied to a site or organization.
 * Each public method checks the database type on the data source, picks the Postgres text-search
 * clause or the MATCH … AGAINST clause, and writes a select string and a count string that share
 * one WHERE. It passes both to queryPageWithFilters or queryPageBySite. Those helpers bind the
 * same positional values to both queries, page the select, and wrap the rows with the total in a
 * PageImpl. Placeholders are numbered by a fixed order: ?1 is the site or organization id, ?2 the
 * search text, then role values.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.configuration.DatabaseUtils;
import com.valtevik.feedback.database.dbtype.DatabaseType;
import com.valtevik.feedback.database.entities.User;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;
import jakarta.transaction.Transactional;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Under the class-level transaction, the select and the count of one call run in the same
 * transaction.
 */
@Repository
@Transactional
public class CustomizedUserRepositoryImpl implements CustomizedUserRepository {
	/**
	 * Used for every database type other than Postgres. It reads the formatted search text from
	 * ?2, so it depends on SEARCH_TEXT_PARAM staying 2.
	 */
	private static final String fullTextMatchClause = "MATCH(users.email, users.name) AGAINST(?2 IN BOOLEAN MODE)";
	/**
	 * Joins name and email with a space into one text vector, so a single query term can match
	 * either column. It also reads the search text from ?2.
	 */
	private static final String postgresSearchClause = "to_tsvector(users.name || ' ' || users.email) @@ to_tsquery(?2)";

	/**
	 * The helpers bind the site or organization id here, and every query string writes it as ?1.
	 */
	private static final int SITE_ID_PARAM = 1;
	/**
	 * When search text is given, it always takes position 2, and any role values are numbered
	 * after it.
	 */
	private static final int SEARCH_TEXT_PARAM = 2;
	@PersistenceContext
	@Autowired
	private EntityManager entityManager;
	
	/**
	 * Used only to detect the database type on each call, which selects the search clause and is
	 * passed on so the search text is formatted to match.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * The method filters the users by their email or name and by the site id, such that the results contain either the 
	 * users with a role in the site or its organization, or the users which have active comments in the site.
	 * 
	 */
	@Override
	public Page<User> findUsersByActiveCommentsByEmailsOrUserHasSiteRole(Integer siteId, List<String> searchTexts, Pageable pageable) {
		// Find the type of the database
		DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);

		// A user is kept if any of three branches holds. The first is a non-member, non-billing
		// organization role in the organization of site ?1. The second is a site_user_role row for
		// site ?1. The LEFT JOIN keeps users without one, so userId = site_user_role.userId is
		// true only when a row matched. The third is having comments on pages of any version of
		// site ?1.
		String baseQuery = "SELECT users.* FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
				+ "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
				// Search for the site owner or for users from the same organization as the site that have active comments.
				+ "WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = "
				+ "(SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1))" + "OR users.userId = site_user_role.userId " + "OR users.userId IN ("
				+ "SELECT DISTINCT comments.userId FROM comments JOIN site_pages ON comments.site_page_id = site_pages.id JOIN versions ON "
				+ "site_pages.versionId = versions.versionId JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1))" + "AND "
				+ ((databaseType == DatabaseType.POSTGRES) ? postgresSearchClause : fullTextMatchClause);

		// Order by users that have a site role first, then order by user names.
		baseQuery += "ORDER BY users.userId IN (SELECT DISTINCT users.userId FROM users "
				+ "LEFT JOIN site_user_role ON (site_user_role.userId = users.userId AND site_user_role.role='ROLE_SITE_OWNER')"
				+ " OR users.organizationRole='ROLE_ORGANIZATION_OWNER' " + "JOIN sites ON sites.siteId = site_user_role.siteId"
				+ " AND site_user_role.siteId = ?1 AND sites.organizationId = users.organizationId) DESC, users.name ASC";

		// Repeats the select's WHERE with the same placeholders, so the values bound once by the
		// helper serve both queries. It has no ORDER BY and no paging, so the total covers every
		// match.
		String countQuery = "SELECT COUNT(*) FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
				+ "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
				// Search for the site owner or for users from the same organization as the site that have active comments.
				+ "WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId "
				+ "= (SELECT organizationId FROM sites WHERE sites.siteId = ?1))OR users.userId = site_user_role.userId OR users.userId IN (SELECT"
				+ " DISTINCT comments.userId FROM comments JOIN site_pages ON comments.site_page_id = site_pages.id JOIN versions ON "
				+ "site_pages.versionId = versions.versionId JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1))AND " + ((databaseType == DatabaseType.POSTGRES) ? postgresSearchClause : fullTextMatchClause);
 
		// All four role arguments are null, so only ?1 and ?2 are bound.
		return queryPageWithFilters(baseQuery, countQuery, searchTexts, siteId, null, null, null, null, pageable, databaseType);
	}

	@Override
	public Page<User> findUsersBySiteRoleAndOrganizationRole(Integer siteId, String organizationRole, String siteRole,  List<String> excludedSiteRoles,
           List<String> excludedOrganizationRoles, Pageable pageable) {
		// The first branch takes users with organization role ?3 in the site's organization who
		// either have no role row for site ?1 (a NULL from the LEFT JOIN) or hold a role outside
		// ?5. The second takes users holding site role ?2 whose organization role is outside ?4.
		String baseQuery = "SELECT DISTINCT users.* FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
				+ "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
				// Search for the organization role and the site role.
				+ "WHERE ((users.organizationRole = ?3 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?5))"
				+ " AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1)) OR (users.userId = site_user_role.userId AND site_user_role.role = ?2 "
				+ "AND users.organizationRole NOT IN (?4))) ORDER BY users.name";

		String countQuery = "SELECT COUNT(*) FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
				+ "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
				+ "WHERE ((users.organizationRole = ?3 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?5)) AND users.organizationId = "
				+ "(SELECT organizationId FROM sites WHERE sites.siteId = ?1)) OR (users.userId = site_user_role.userId AND site_user_role.role = ?2"
				+ " AND users.organizationRole NOT IN (?4))) ";

		// No search text is passed, so numbering starts at 2: siteRole is ?2, organizationRole ?3,
		// then the next two slots ?4 and ?5. The helper binds purely by position, so
		// excludedOrganizationRoles goes into its excludedSiteRoles slot to land on ?4, which this
		// SQL compares with organization roles. All four must be non-null, or every later value
		// shifts down one position.
		return queryPageWithFilters(baseQuery, countQuery, null, siteId, siteRole, organizationRole, excludedOrganizationRoles, excludedSiteRoles, pageable, null);
	}
	
	@Override
	public Page<User> findUsersByEmailAndSiteRoleAndOrganizationRole(Integer siteId, List<String> emails, String organizationRole, String siteRole,  List<String> excludedSiteRoles,
            List<String> excludedOrganizationRoles, Pageable pageable) { 
		// Find the type of the database
		DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);
		// Same role filter as the method above, but each role placeholder is one higher because ?2
		// holds the search text. Here site role is ?3, organization role ?4, organization
		// exclusions ?5 and site exclusions ?6.
		String baseQuery = "SELECT DISTINCT users.* FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
				+ "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
				// Search for the organization role and the site role.
				+ "WHERE ((users.organizationRole = ?4 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?6))"
				+ " AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1)) OR (users.userId = site_user_role.userId AND site_user_role.role = ?3 "
				+ "AND users.organizationRole NOT IN (?5)))" 
				+ " AND " +
				// Search for the users by email.
				(databaseType == DatabaseType.POSTGRES ? postgresSearchClause : fullTextMatchClause)
				+ "ORDER BY users.name";

		String countQuery = "SELECT COUNT(*) FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
				+ "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
				+ "WHERE ((users.organizationRole = ?4 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?6)) AND users.organizationId = "
				+ "(SELECT organizationId FROM sites WHERE sites.siteId = ?1)) OR (users.userId = site_user_role.userId AND site_user_role.role = ?3"
				+ " AND users.organizationRole NOT IN (?5))) AND " 
				+
				(databaseType == DatabaseType.POSTGRES ? postgresSearchClause : fullTextMatchClause);

		// emails must be non-null here, because a null list leaves ?2 unbound and moves siteRole
		// into it. The same crossed order of the two exclusion lists makes ?5 the organization
		// exclusions and ?6 the site exclusions.
		return queryPageWithFilters(baseQuery, countQuery, emails, siteId, siteRole, organizationRole, excludedOrganizationRoles, excludedSiteRoles, pageable, databaseType);
	}
	
	@Override
	public Page<User> findMemberUsersByActiveCommentsByEmails(Integer siteId, List<String> emails, Pageable pageable) {
		// Find the type of the database
		DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);
		// Joining through comments yields one row per comment, so DISTINCT returns each commenter
		// once. The NOT IN subquery drops anyone with a role on site ?1, and only plain
		// organization members are kept.
		String baseQuery = "SELECT DISTINCT users.* FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') JOIN comments ON users.userId = comments.userId "
				+ "JOIN site_pages ON site_pages.id = comments.site_page_id JOIN versions ON versions.versionId = site_pages.versionId "
				+ "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 "
				// Search for the site role.
				+ "WHERE users.userId NOT IN (SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1) AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER' AND "
				// Search for the users by email.
				+  (databaseType == DatabaseType.POSTGRES ? postgresSearchClause : fullTextMatchClause)
				+ "ORDER BY users.name";

		// COUNT(DISTINCT users.userId) matches the select's DISTINCT. A plain COUNT(*) would count
		// comments, not users.
		String countQuery = "SELECT COUNT(DISTINCT users.userId) FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN "
				+ "('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') JOIN comments ON users.userId = comments.userId "
				+ "JOIN site_pages ON site_pages.id = comments.site_page_id JOIN versions ON versions.versionId = site_pages.versionId "
				+ "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 "
				// Search for the site role.
				+ "WHERE users.userId NOT IN (SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1) AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER' AND " 
				+
				// Search for the users by email.
				(databaseType == DatabaseType.POSTGRES ? postgresSearchClause : fullTextMatchClause);

		// Only ?1 and ?2 are used, so the roles are null.
		return queryPageWithFilters(baseQuery, countQuery, emails, siteId, null, null, null, null, pageable, databaseType);
	}
	
	/**
	 * Values are bound in a fixed order and each non-null one takes the next free position. A null
	 * one is skipped, and the positions of every value after it move down by one.
	 */
	private Page<User> queryPageWithFilters(final String baseQuery, final String countQuery, List<String> searchTexts, Integer siteId, final String role1, final String role2, final List<String> excludedSiteRoles, final List<String> excludedOrganizationRoles, Pageable pageable, DatabaseType databaseType) {
		// Create a native SQL queries.
		Query selectQuery = this.entityManager.createNativeQuery(baseQuery, User.class);
		Query countTotal = this.entityManager.createNativeQuery(countQuery);
		// Starts at 2 so that, when there is no search text, the first role value takes ?2.
		int aditionalMembersParam = SITE_ID_PARAM + 1;
		// Set the values for the query parameters.
		selectQuery.setParameter(SITE_ID_PARAM, siteId);
		countTotal.setParameter(SITE_ID_PARAM, siteId);
		if(searchTexts != null) {
			String searchText = FullTextUtils.getFormattedSearchText(searchTexts, databaseType);
			selectQuery.setParameter(SEARCH_TEXT_PARAM, searchText);
			countTotal.setParameter(SEARCH_TEXT_PARAM, searchText);
			// With search text present, the role values start at ?3.
			aditionalMembersParam = SEARCH_TEXT_PARAM + 1;
		}
		if(role1 != null) {
			selectQuery.setParameter(aditionalMembersParam, role1);
			countTotal.setParameter(aditionalMembersParam, role1);
			aditionalMembersParam++;
		}
		if(role2 != null) {
			selectQuery.setParameter(aditionalMembersParam, role2);
			countTotal.setParameter(aditionalMembersParam, role2);
			aditionalMembersParam++;
		}
		if(excludedSiteRoles != null) {
			selectQuery.setParameter(aditionalMembersParam, excludedSiteRoles);
			countTotal.setParameter(aditionalMembersParam, excludedSiteRoles);
			aditionalMembersParam++;
		}
		if(excludedOrganizationRoles != null) {
			selectQuery.setParameter(aditionalMembersParam, excludedOrganizationRoles);
			countTotal.setParameter(aditionalMembersParam, excludedOrganizationRoles);
			aditionalMembersParam++;
		}
		// Create the pagination parameters.
		selectQuery.setFirstResult((int) pageable.getOffset());
		selectQuery.setMaxResults(pageable.getPageSize());
		@SuppressWarnings("unchecked")
		List<User> users = selectQuery.getResultList();
		// The native COUNT comes back as a numeric type that depends on the driver, so it is read
		// through Number.
		long totalResults = ((Number) countTotal.getSingleResult()).longValue();
		return new PageImpl<>(users, pageable, totalResults);
	}

	/**
	 * Always binds exactly ?1 and ?2 and takes no role values. The int argument fills ?1 whatever
	 * id the query compares it with.
	 */
	@SuppressWarnings("unchecked")
	private Page<User> queryPageBySite(String queryText, String countTextQuery, int siteId, String searchText, Pageable pageable, DatabaseType databaseType) {
		// Create a native SQL queries.
		Query selectQuery = entityManager.createNativeQuery(queryText, User.class);
		Query countTotal = entityManager.createNativeQuery(countTextQuery);
		// The single search string is wrapped in a one-element list so it goes through the same
		// formatter as the list-based searches.
		String formattedSearchText = FullTextUtils.getFormattedSearchText(Arrays.asList(searchText), databaseType);
		selectQuery.setParameter(SITE_ID_PARAM, siteId);
		selectQuery.setParameter(SEARCH_TEXT_PARAM, formattedSearchText);
		countTotal.setParameter(SITE_ID_PARAM, siteId);
		countTotal.setParameter(SEARCH_TEXT_PARAM, formattedSearchText);
		// Create the pagination parameters.
		selectQuery.setFirstResult((int) pageable.getOffset());
		selectQuery.setMaxResults(pageable.getPageSize());

		List<User> users = (List<User>) selectQuery.getResultList();
		long totalResults = ((Number) countTotal.getSingleResult()).longValue();
		return new PageImpl<>(users, pageable, totalResults);
	}

	@Override
	public Page<User> findAllMembersByOrganizationAndFilter(int organizationId, String searchText, Pageable pageable) {
		DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);
		// Here ?1 is compared with users.organizationId, so the organization id fills the helper's
		// siteId argument.
		String selectText = "SELECT DISTINCT users.userID, users.name, users.email, users.organizationId, users.organizationRole FROM users, user_details "
				+ "WHERE (users.userId = user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED'))"
				+ " AND users.organizationId = ?1 AND " + ((databaseType == DatabaseType.POSTGRES) ? postgresSearchClause : fullTextMatchClause);

		// Uses the same filters as the select through an explicit inner join, so the total matches
		// the rows the select can return.
		String countTextQuery = "SELECT COUNT(*) FROM users INNER JOIN user_details ON users.userId = user_details.userId "
				+ " WHERE (user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED'))" 
				+ " AND users.organizationId = ?1 AND " + ((databaseType == DatabaseType.POSTGRES) ? postgresSearchClause : fullTextMatchClause);

		return queryPageBySite(selectText, countTextQuery, organizationId, searchText, pageable, databaseType);
	}
}
