package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.config.DatabaseType;
import com.valtevik.feedback.database.datasource.DatabaseTypeDetector;
import com.valtevik.feedback.database.entities.InvitedUser;

import java.util.Arrays;
import java.util.List;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of the {@link CustomizedInvitedUsersRepository} interface.
 */
public class CustomizedInvitedUsersRepositoryImpl implements CustomizedInvitedUsersRepository {
  
  /**
   * ?2 must stay equal to SEARCH_PARAM_INDEX, and organizationId is always ?1.
   */
  private static final String MYSQL_SEARCH_CONDITION = "MATCH(userEmail) AGAINST(?2 IN BOOLEAN MODE)";
  private static final String POSTGRES_SEARCH_CONDITION = "to_tsvector(userEmail) @@ to_tsquery(?2)";
  
  private static final int ORGANIZATION_PARAM_INDEX = 1;
  private static final int SEARCH_PARAM_INDEX = 2;
  
  @PersistenceContext
  @Autowired
  private EntityManager entityManager;
  
  @Autowired
  private DataSource dataSource;
  
  /**
   * Executes a search query on the INVITED_USERS table.
   * 
   * @param sql SQL query to be executed.
   * @param organizationId Id of the organization which contains the invited users that must be searched.
   * @param searchText The text to search for in the invited users' emails.
   * @param databaseType MySQL of PostgresSQL.
   * @return The matching invited users.
   */
  private List<InvitedUser> executeSearchQuery(String sql, String organizationId, String searchText,
      DatabaseType databaseType) {
    Query query = this.entityManager.createNativeQuery(sql, InvitedUser.class);
    
    query.setParameter(ORGANIZATION_PARAM_INDEX, organizationId);
    // The whole filter is formatted as a single search term, bound only when the sql has ?2.
    if (searchText != null && !searchText.isBlank()) {
      String formattedSearchText = FullTextUtils.getFormattedSearchText(Arrays.asList(searchText), databaseType);
      query.setParameter(SEARCH_PARAM_INDEX, formattedSearchText);
    }
    
    return query.getResultList();
  }

  @Override
  public List<InvitedUser> findAllInvitedMembersByOrganizationAndFilterOrderByDateDesc(String organizationId, String filter) {
    // Any type other than POSTGRES gets the MySQL MATCH ... AGAINST syntax.
    DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(dataSource);
    String searchQuery = "SELECT * FROM invited_users WHERE organizationId = ?1";
    // A blank filter adds no search condition, so every invited user of the organization is listed.
    if (filter != null && !filter.isBlank()) {
      searchQuery += " AND " + (databaseType == DatabaseType.POSTGRES ? POSTGRES_SEARCH_CONDITION : MYSQL_SEARCH_CONDITION);
    }
    searchQuery += " ORDER BY date DESC";
    return executeSearchQuery(searchQuery, organizationId, filter, databaseType);
  }
}
