package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.config.DatabaseType;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.datasource.DatabaseTypeDetector;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;
import javax.sql.DataSource;
import jakarta.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Runs native SQL queries over users and returns them as Spring Data pages. Each data query is
 * paired with a count query that uses the same joins and filters. The full-text fragments always
 * read the search text from placeholder ?2, so it must be bound second. Each public method runs in
 * a transaction.
 */
@Repository
@Transactional
public class CustomizedUserRepositoryImpl implements CustomizedUserRepository {
  /**
   * The part of the where condition query which does the fulltext search for MySQL.
   */
  private static final String MYSQL_FULLTEXT_CONDITION = "MATCH(users.email, users.name) AGAINST(?2 IN BOOLEAN MODE)";
  /**
   * The part of the where condition query which does the fulltext search for Postgresql.
   */
  private static final String POSTGRES_FULLTEXT_CONDITION = "to_tsvector(users.name || ' ' || users.email) @@ to_tsquery(?2)";
  /**
   * Index of the ID parameter.
   */
  private static final int ID_PARAMETER_INDEX = 1;
  /**
   * Index of the search parameter.
   */
  private static final int SEARCH_PARAMETER_INDEX = 2;

  @PersistenceContext
  @Autowired
  private EntityManager entityManager;

  /**
   * Used only to detect whether the database is PostgreSQL or MySQL, which selects the full-text
   * syntax.
   */
  @Autowired
  private DataSource dataSource;
  
  /**
   * The method is used to retrieve the users which commented a specific site or have access to it and match the search criteria.
   * Site Owners and Organization Owners will be displayed first.
   * 
   * @param siteId      id of the site to be searched
   * @param searchTerms The values which must be looked for in the user name or email.
   * @param pageable    The pagination information.
   * 
   * @return return the list with users that matches the provided filters with pagination information.
   */
  @Override
  public Page<User> findUsersByActiveCommentsByEmailsOrUserHasSiteRole(Integer siteId, List<String> searchTerms, Pageable pageable) {
    final DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(dataSource);
    // The type is detected on every call. Any type other than POSTGRES uses the MySQL MATCH ...
    // AGAINST syntax.
    final String fullTextCondition = (databaseType == DatabaseType.POSTGRES) ? POSTGRES_FULLTEXT_CONDITION : MYSQL_FULLTEXT_CONDITION;
    // A user qualifies by any of three routes: an organization role other than member or billing
    // manager in the site's organization, a site_user_role row for this site, or a comment on a
    // page of one of the site's versions. The ORDER BY sorts a boolean per user descending, so
    // users found by its subquery come first and the rest follow by name.
    final String dataSql = "SELECT users.* " + 
        "FROM users "
        + "JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') "
        + "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 "
        + "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId " 
        + "WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (SELECT sites.organizationId FROM sites WHERE sites.siteId = ?1))" // check if the Organization Admins and Owners can access the site.
        + "OR users.userId = site_user_role.userId " // check if user is in the site_user_role table which means that the table has a role for this specific user on this specific site.
        + "OR users.userId IN "
        + "(SELECT DISTINCT comments.userId "
        + "FROM comments "
        + "JOIN site_pages ON comments.site_page_id = site_pages.id "
        + "JOIN versions ON site_pages.versionId = versions.versionId "
        + "JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1)" // check if the user commented in this specific site.
        + ")"
        + "AND " + fullTextCondition
        + "ORDER BY " + "users.userId IN (SELECT DISTINCT users.userId FROM users LEFT JOIN site_user_role ON (site_user_role.userId = users.userId AND site_user_role.role='ROLE_SITE_OWNER') " 
        + "OR users.organizationRole='ROLE_ORGANIZATION_OWNER' JOIN sites ON sites.siteId = site_user_role.siteId AND site_user_role.siteId = ?1 AND sites.organizationId = users.organizationId) DESC, users.name ASC";

    // Keeps the same joins and WHERE clause as dataSql, without ORDER BY, so the page total counts
    // the same rows that are paged.
    final String countSql = "SELECT COUNT(*) " +
        "FROM users "
        + "JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') "
        + "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 "
        + "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId " 
        + "WHERE ((users.organizationRole NOT IN ('ROLE_ORGANIZATION_MEMBER', 'ROLE_ORGANIZATION_BILLING_MANAGER') AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1))" // check if the Organization Admins and Owners can access the site.
        + "OR users.userId = site_user_role.userId " // check if user is in the site_user_role table which means that the table has a role for this specific user on this specific site.
        + "OR users.userId IN "
        + "(SELECT DISTINCT comments.userId "
        + "FROM comments "
        + "JOIN site_pages ON comments.site_page_id = site_pages.id "
        + "JOIN versions ON site_pages.versionId = versions.versionId "
        + "JOIN sites ON versions.siteId = sites.siteId AND sites.siteId = ?1)" // check if the user commented in this specific site.
        + ")"
        + "AND " + fullTextCondition;
    // The search text lands on ?2 right after the site id. The four role arguments are null, so no
    // further placeholders are bound.
    return queryPage(dataSql, countSql, searchTerms, siteId, null, null, null, null, pageable, databaseType);
  }

  
  
  /**
   * This method is used to retrieve the users that satisfy certain requirements regarding their role in the site and organization and pagination information.
   * 
   * 
   * @param siteId                        The site to be used
   * @param siteRole                      The role that we will search for in the site
   * @param organizationRole              The organization role of the users that are matched without a site role
   * @param excludedOrganizationRoles     The organization roles that we want to exclude
   * @param excludedSiteRoles             The site roles that we want to exclude 
   * @param pageable                      The pagination information
   * 
   * @return      return the list with users that matches the specified role and pagination information.
   */
  @Override
  public Page<User> findUsersBySiteRoleAndOrganizationRole(Integer siteId, String siteRole, String organizationRole, List<String> excludedOrganizationRoles, List<String> excludedSiteRoles, Pageable pageable) {
    // Placeholders ?2 to ?5 are siteRole, organizationRole, excludedOrganizationRoles and
    // excludedSiteRoles, which is the order queryPage binds them when searchTerms is null. A user
    // qualifies either by holding organizationRole in the site's organization with no excluded
    // role on this site, or by holding siteRole on this site with no excluded organization role.
    final String dataSql = "SELECT DISTINCT users.* "
        + "FROM users "
        + "JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') "
        + "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 " 
        + "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId " 
        + "WHERE ((users.organizationRole = ?3 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?5)) AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1))" // if the user has the given organization role and does not have an excluded role on site
        + " OR (users.userId = site_user_role.userId AND site_user_role.role = ?2 AND users.organizationRole NOT IN (?4))" // user has a specific role in this site
        + ") ORDER BY users.name";

    // Mirrors the joins and filters of dataSql without ordering, so the total matches the paged
    // rows.
    final String countSql = "SELECT COUNT(*) "
        + "FROM users "
        + "JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') "
        + "LEFT JOIN site_user_role ON users.userId = site_user_role.userId AND site_user_role.siteId = ?1 "
        + "LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId "
        + "WHERE ((users.organizationRole = ?3 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?5)) AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1))" // if the user has the given organization role and does not have an excluded role on site
        + " OR (users.userId = site_user_role.userId AND site_user_role.role = ?2 AND users.organizationRole NOT IN (?4))" // user has a specific role in this site
        + ") ";
    // databaseType may be null here because no search terms are passed, so no full-text formatting
    // runs.
    return queryPage(dataSql, countSql, null, siteId, siteRole, organizationRole, excludedOrganizationRoles, excludedSiteRoles, pageable, null);
  }

  /**
   * This method is used to retrieve the users that satisfy certain requirements regarding their role in the site and organization and pagination information. The search terms
   * will be also searched. 
   * 
   * 
   * @param siteId                        The site to be used
   * @param searchTerms                   The terms which will be searched.
   * @param siteRole                      The role that we will search for in the site
   * @param organizationRole              The organization role of the users that are matched without a site role
   * @param excludedOrganizationRoles     The organization roles that we want to exclude
   * @param excludedSiteRoles             The site roles that we want to exclude 
   * @param pageable                      The pagination information
   * 
   * @return      return the list with users that matches the specified role and pagination information and email.
   */
  @Override
  public Page<User> findUsersByEmailAndSiteRoleAndOrganizationRole(Integer siteId, List<String> searchTerms, String siteRole, String organizationRole, List<String> excludedOrganizationRoles, List<String> excludedSiteRoles, Pageable pageable) {
    final DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(dataSource);
    final String fullTextCondition = (databaseType == DatabaseType.POSTGRES) ? POSTGRES_FULLTEXT_CONDITION : MYSQL_FULLTEXT_CONDITION;

    // Uses the same role rules as the search-less variant, but every role placeholder moves up by
    // one because the search text occupies ?2. siteRole is ?3, organizationRole is ?4, excluded
    // organization roles are ?5 and excluded site roles are ?6.
    final String dataSql = "SELECT DISTINCT users.* FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON "
        + "users.userId = site_user_role.userId AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId WHERE "
        + "((users.organizationRole = ?4 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?6)) AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1)) "
        + "OR (users.userId = site_user_role.userId AND site_user_role.role = ?3 AND users.organizationRole NOT IN (?5))"
    +") AND " + fullTextCondition + "ORDER BY users.name";

    // Mirrors the joins and filters of dataSql without ordering, so the total matches the paged
    // rows.
    final String countSql = "SELECT COUNT(*) FROM users JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') LEFT JOIN site_user_role ON users.userId = site_user_role.userId "
        + "AND site_user_role.siteId = ?1 LEFT JOIN sites ON site_user_role.siteId = sites.siteId AND sites.organizationId = users.organizationId WHERE "
        + "((users.organizationRole = ?4 AND (site_user_role.userId IS NULL OR site_user_role.role NOT IN (?6)) AND users.organizationId = (SELECT organizationId FROM sites WHERE sites.siteId = ?1)) "
        + "OR (users.userId = site_user_role.userId AND site_user_role.role = ?3 AND users.organizationRole NOT IN (?5))"
        + ") AND " + fullTextCondition;
    // Binds the site id, the search text and the four role arguments to ?1 through ?6, in that
    // order.
    return queryPage(dataSql, countSql, searchTerms, siteId, siteRole, organizationRole, excludedOrganizationRoles, excludedSiteRoles, pageable, databaseType);  
    }

  

  /**
   * The method is used to retrieve the users which commented a specific site with the role organization member, have no role on this site and match the 
   * search criteria.
   * 
   * @param siteId      id of the site to be searched
   * @param searchTerms the terms which must be looked for in the user name or email.
   * @param pageable    The pagination information.
   * 
   * @return return the list with users that matches the provided filters with pagination information.
   */
  @Override
  public Page<User> findMemberUsersByActiveCommentsByEmails(Integer siteId, List<String> searchTerms, Pageable pageable) {
    final DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(dataSource);
    final String fullTextCondition = (databaseType == DatabaseType.POSTGRES) ? POSTGRES_FULLTEXT_CONDITION : MYSQL_FULLTEXT_CONDITION;

    
    // Joining comments yields one row per comment on the site, so DISTINCT keeps one row per user.
    // For example, a member with three comments on the site still appears once. Users holding any
    // role row on this site are dropped by the NOT IN subquery.
    final String dataSql = "SELECT DISTINCT users.* "
        + "FROM users "
        + "JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') "
        + "JOIN comments ON users.userId = comments.userId "
        + "JOIN site_pages ON site_pages.id = comments.site_page_id "
        + "JOIN versions ON versions.versionId = site_pages.versionId "
        + "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 "
        + "WHERE users.userId NOT IN (SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1) "
        + "AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER' "
        + "AND "
        + fullTextCondition
        + "ORDER BY users.name";

    // COUNT(DISTINCT users.userId) matches the DISTINCT in dataSql. COUNT(*) would count every
    // comment instead.
    final String countSql = "SELECT COUNT(DISTINCT users.userId) "
        + "FROM users "
        + "JOIN user_details ON users.userId=user_details.userId AND user_details.role NOT IN ('ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED') "
        + "JOIN comments ON users.userId = comments.userId "
        + "JOIN site_pages ON site_pages.id = comments.site_page_id "
        + "JOIN versions ON versions.versionId = site_pages.versionId "
        + "JOIN sites ON sites.siteId = versions.siteId AND sites.siteId = ?1 "
        + "WHERE users.userId NOT IN (SELECT site_user_role.userId FROM site_user_role WHERE site_user_role.siteId = ?1) "
        + "AND users.organizationRole = 'ROLE_ORGANIZATION_MEMBER' "
        + "AND "
        + fullTextCondition;
    return queryPage(dataSql, countSql, searchTerms, siteId, null, null, null, null, pageable, databaseType);
    }

  /**
   * This method is used to generate the complex query and execute them.
   * 
   * @param dataSql                        String representation of the data sql query which must be executed.
   * @param countSql                       String representation of the count sql value which must be executed.
   * @param searchTerms                    The searched terms if they are provided.
   * @param siteId                         The site id that will be used in the FK of the site_user_role table.
   * @param siteRole                       The role that will be set in the site.
   * @param organizationRole               The organization role that will be set.
   * @param excludedOrganizationRoles      The roles that must not be found.
   * @param excludedSiteRoles              The site roles that must not be found.
   * @param pageable                       The pagination information.
   * @param databaseType                   The type of the database used --> MySQL or Postgres.
   * @return                               return a page with proper parameters that matches the query.
   */
  private Page<User> queryPage(final String dataSql, final String countSql, final List<String> searchTerms, final Integer siteId, final String siteRole, final String organizationRole, final List<String> excludedOrganizationRoles, final List<String> excludedSiteRoles,  final Pageable pageable, final DatabaseType databaseType) {
    // Both queries receive identical parameter values, so the page content and its total agree.
    final Query query = entityManager.createNativeQuery(dataSql, User.class);
    final Query countQuery = entityManager.createNativeQuery(countSql);
    // Positions are assigned in a fixed order: site id, search text, site role, organization role,
    // excluded organization roles, excluded site roles. A null argument skips its slot and moves
    // every later value down one index. Each SQL string must therefore number its placeholders for
    // exactly the non-null arguments, in this order.
    int parameter = 1;

    query.setParameter(parameter, siteId);
    countQuery.setParameter(parameter, siteId);
    parameter++;

    // The full-text fragments hardcode ?2. This works because the site id is always bound first,
    // so the search text is always the second binding.
    if (searchTerms != null) {
      final String formattedSearchText = FullTextUtils.getFormattedSearchText(searchTerms, databaseType);
      query.setParameter(parameter, formattedSearchText);
      countQuery.setParameter(parameter, formattedSearchText);
      parameter++;
    }
    
    if (siteRole != null) {
      query.setParameter(parameter, siteRole);
      countQuery.setParameter(parameter, siteRole);
      parameter++;
    }
    
    if (organizationRole != null) {
      query.setParameter(parameter, organizationRole);
      countQuery.setParameter(parameter, organizationRole);
      parameter++;
    }
    
    if (excludedOrganizationRoles != null) {
      // A List bound to a single placeholder inside IN (...) is expanded by the JPA provider into
      // one value per element.
      query.setParameter(parameter, excludedOrganizationRoles);
      countQuery.setParameter(parameter, excludedOrganizationRoles);
      parameter++;
    }
    
    if (excludedSiteRoles != null) {
      query.setParameter(parameter, excludedSiteRoles);
      countQuery.setParameter(parameter, excludedSiteRoles);
      parameter++;
    }
    
    // Only the data query is paged. The count query always covers all matches. The offset is
    // narrowed to int because the JPA API takes an int.
    query.setFirstResult((int) pageable.getOffset());
    query.setMaxResults(pageable.getPageSize());
    final List<User> searchedUsers = query.getResultList();
    // The driver returns the native COUNT as some Number type, read as long.
    final Number usersFound = (Number) countQuery.getSingleResult();
    return new PageImpl<>(searchedUsers, pageable, usersFound.longValue());
  }

  /**
   * This method is used to generate the complex query and execute them.
   * 
   * @param dataSql                        String representation of the data sql query which must be executed.
   * @param countSql                       String representation of the count sql value which must be executed.
   * @param siteId                         The id bound to the first query parameter.
   * @param searchText                     The searched value.
   * @param pageable                       The pagination information.
   * @param databaseType                   The type of the database used --> MySQL or Postgres.
   * @return                               return a page with proper parameters that matches the query.
   */
  private Page<User> queryPage(final String dataSql, final String countSql, final int siteId, final String searchText, final Pageable pageable, final DatabaseType databaseType) {
    // Binds one search string at the fixed indexes ?1 and ?2. The string is wrapped in a
    // one-element list and formatted like a single term.
    final Query query = entityManager.createNativeQuery(dataSql, User.class);
    final Query countQuery = entityManager.createNativeQuery(countSql);
    final String formattedSearchText = FullTextUtils.getFormattedSearchText(Arrays.asList(searchText), databaseType);
    query.setParameter(ID_PARAMETER_INDEX, siteId);
    query.setParameter(SEARCH_PARAMETER_INDEX, formattedSearchText);
    countQuery.setParameter(ID_PARAMETER_INDEX, siteId);
    countQuery.setParameter(SEARCH_PARAMETER_INDEX, formattedSearchText);
    query.setFirstResult((int) pageable.getOffset());
    query.setMaxResults(pageable.getPageSize());
    final List<User> searchedUsers = query.getResultList();
    final Number usersFound = (Number) countQuery.getSingleResult();
    return new PageImpl<>(searchedUsers, pageable, usersFound.longValue());
  }
  
  /**
   * This method loads paginated list of all organization users filtered by search text(search by email and name).
   * 
   * @param organizationId  The ID of the organization.
   * @param searchText      The string that will be searched.
   * @param pageable        The pagination information.
   */
  @Override
  public Page<User> findAllMembersByOrganizationAndFilter(final int organizationId, final String searchText, final Pageable pageable) {
    // Reuses the fixed-index overload, where ?1 carries the organization id rather than a site id
    // and the full-text fragment reads ?2.
    final DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(dataSource);
    final String fullTextCondition = (databaseType == DatabaseType.POSTGRES) ? POSTGRES_FULLTEXT_CONDITION : MYSQL_FULLTEXT_CONDITION;

    
      return queryPage("SELECT DISTINCT users.userID, users.name, users.email, users.organizationId, users.organizationRole "
          + "FROM users, user_details "
          + "WHERE (users.userId = user_details.userId AND user_details.role NOT IN ("
          + "'ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED'"
          + ")) AND "
          + "users.organizationId = ?1 AND "
          + fullTextCondition
          + " ORDER BY users.name, users.userId",
          "SELECT COUNT(*) "
              + "FROM users "
              + "INNER JOIN user_details ON users.userId = user_details.userId "
              + " WHERE (user_details.role NOT IN ("
              + "'ROLE_ANONYMOUS', 'ROLE_DELETED_DEFAULT', 'ROLE_ACCOUNT_DELETED'"
              + ")) AND users.organizationId = ?1 AND "
              + fullTextCondition,
          organizationId, searchText, pageable, databaseType);
  }
}
