package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.dbtype.DatabaseType;
import com.valtevik.feedback.database.configuration.DatabaseUtils;
import com.valtevik.feedback.database.entities.InvitedUser;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Lists invited users through a native query whose full-text syntax depends on the database type.
 */
public class CustomizedInvitedUsersRepositoryImpl implements CustomizedInvitedUsersRepository{

	/**
	 * The MySQL part that will be added for search.
	 */
	private static final String mysqlSearchCondition = "MATCH(userEmail) AGAINST(?2 IN BOOLEAN MODE)";
	
	/**
	 * The Postgres part that will be added for search.
	 */
	private static final String postgresSearchCondition = "to_tsvector(userEmail) @@ to_tsquery(?2)";
	
	/**
	 * Position for organization ID.
	 */
	private static final int organizationParamIndex = 1;
	
	/**
	 * Position for search parameter.
	 */
	private static final int searchParamIndex = 2;
	
	@PersistenceContext
	@Autowired
	private EntityManager entityManager;
	
	@Autowired
	private DataSource dataSource;
	
	/**
	 * The sql must use ?1 for the organization and ?2 for the search text; ?2 is bound only when
	 * the search text is not blank.
	 */
	private List<InvitedUser> queryInvitedUsers(String sql, String organizationId, String searchText, DatabaseType databaseType) {
		
		Query sqlQuery = entityManager.createNativeQuery(sql, InvitedUser.class);
		
		// The whole search text is formatted as a single term.
		String formattedSearchText = searchText == null || searchText.isBlank() ? null
				: FullTextUtils.getFormattedSearchText(Arrays.asList(searchText), databaseType);
				
		// ?1
		sqlQuery.setParameter(organizationParamIndex, organizationId);
		
		// ?2
		if (formattedSearchText != null) {
			sqlQuery.setParameter(searchParamIndex, formattedSearchText);
		}
		
		List<InvitedUser> users = sqlQuery.getResultList();
		return users;
	}
	
	@Override
	public List<InvitedUser> findAllInvitedMembersByOrganizationAndFilterOrderByDateDesc(String organizationId, String searchText){
		
		DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);
		
		// Any database type other than POSTGRES gets the MySQL syntax.
		String conditionSql = databaseType == DatabaseType.POSTGRES ? postgresSearchCondition : mysqlSearchCondition;
		
		// The search condition is part of the query only when there is search text, so the result
		// then depends on how the formatted text matches.
		boolean hasSearchText = searchText != null && !searchText.isBlank();
		String sql = "SELECT * FROM invited_users " + 
				"WHERE organizationId = ?1"+ (hasSearchText ? " AND " + conditionSql : "") +" ORDER BY date DESC";
		
		return queryInvitedUsers(sql, organizationId, searchText, databaseType);
	}
}
