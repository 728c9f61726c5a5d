package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.config.DatabaseType;
import com.valtevik.feedback.database.datasource.DatabaseTypeDetector;
import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.CommentState;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Every method runs in a read-only transaction.
 */
@Repository
@Transactional(readOnly = true)
public class CustomizedCommentsRepositoryImpl implements CustomizedCommentsRepository {
  /**
   * A state of "all" expands to every CommentState value.
   */
  private static final String ALL_FILTER = "all";
  private static final String CONTENT_FILTER = "content";
  private static final String PAGE_TITLE_FILTER = "page title";
  private static final String USER_FILTER = "user";
  
  /**
   * Positional parameters are shared by the main and count queries. Filter i uses parameter 4 + i,
   * both when the SQL is built and when values are bound.
   */
  private static final int VERSIONS_PARAM_INDEX = 1;
  private static final int CREATION_DATE_PARAM_INDEX = 2;
  private static final int STATE_PARAM_INDEX = 3;
  private static final int FILTER_PARAM_START_INDEX = 4;
  
  /**
   * Keys are lower-case filter names, because filters are lower-cased before lookup. An unknown
   * filter finds no clause.
   */
  private static final Map<String, String> MYSQL_FULLTEXT_CLAUSES = new HashMap<String, String>();
  private static final Map<String, String> POSTGRES_FULLTEXT_CLAUSES = new HashMap<String, String>();
  
  static {
    // ${position} is replaced with a positional placeholder such as "?4".
    MYSQL_FULLTEXT_CLAUSES.put(CONTENT_FILTER, "MATCH(comments.content) AGAINST(${position} IN BOOLEAN MODE) ");
    MYSQL_FULLTEXT_CLAUSES.put(PAGE_TITLE_FILTER, "MATCH(site_pages.title) AGAINST(${position} IN BOOLEAN MODE) ");
    MYSQL_FULLTEXT_CLAUSES.put(USER_FILTER, "MATCH(users.name) AGAINST(${position} IN BOOLEAN MODE) ");
    
    POSTGRES_FULLTEXT_CLAUSES.put(CONTENT_FILTER, "to_tsvector(comments.content) @@ to_tsquery(${position}) ");
    POSTGRES_FULLTEXT_CLAUSES.put(PAGE_TITLE_FILTER, "to_tsvector(site_pages.title) @@ to_tsquery(${position}) ");
    POSTGRES_FULLTEXT_CLAUSES.put(USER_FILTER, "to_tsvector(users.name) @@ to_tsquery(${position}) ");
  }
  
  @Autowired
  private DataSource dataSource;

  @PersistenceContext
  @Autowired
  private EntityManager entityManager;

  @Override
  public Page<Comment> findByVersionsAndCreationDateAndStateAndFilterOptions(List<Version> siteVersions, Long creationDate,
      String state, String searchText,
      List<String> filters, Pageable pageable) {
    // Detected on every call to choose between MySQL and PostgreSQL full-text syntax.
    DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(this.dataSource);
    Queries queries = buildQueries(state, searchText, filters, databaseType);
    
    // Versions parameter.
    if (siteVersions.isEmpty()) {
      // An empty IN list is not valid SQL. -1 keeps the list non-empty and matches nothing while
      // no version has that id.
      queries.setParameter(VERSIONS_PARAM_INDEX, Arrays.asList(-1));
    } else {
      queries.setParameter(VERSIONS_PARAM_INDEX, siteVersions.stream().map(version -> version.getVersionId()).collect(Collectors.toList()));
    }
    
    // Creation date parameter
    queries.setParameter(CREATION_DATE_PARAM_INDEX, creationDate);
    
    // State parameter.
    List<String> states = new ArrayList<String>();
    // The comparison is case-sensitive.
    if (state.equals(ALL_FILTER)) {
      for (String commentState : CommentState.values()) {
        states.add(commentState);
      }
    } else {
      states = Arrays.asList(state);
    }
    queries.setParameter(STATE_PARAM_INDEX, states);
    
    // Filter parameters.
    if (!StringUtils.isEmpty(searchText)) {
      // Values are bound only when the search text is non-empty, because only then does
      // buildQueries add placeholders 4 and up.
      for (int i = 0; i < filters.size(); i++) {
        String filter = filters.get(i).toLowerCase(Locale.UK);
        
        // Splitting on single spaces turns consecutive spaces into empty words.
        List<String> wordsList = Arrays.asList(searchText.split(" "));
        String searchedText = null;
        // A multi-word content search also rewards the exact phrase. On MySQL, "foo bar" becomes
        // each word made suitable, then >"foo bar"; the > operator raises relevance in boolean
        // mode. On PostgreSQL each non-empty word is quoted as a lexeme, giving
        // "'foo' | 'bar' | 'foo' <-> 'bar':A".
        if (filter.equalsIgnoreCase(CONTENT_FILTER) && wordsList.size() > 1) {
          String searchedTextFormatForPostgres = null;
          if (databaseType == DatabaseType.MYSQL) {
            String exactSearch = ">\"" + searchText + "\"";
            String otherSearch = wordsList
                .stream()
                .map(word -> FullTextUtils.makeWordSuitableForMySQL(word))
                .collect(Collectors.joining(", "));
            searchedText = otherSearch + ", " + exactSearch;
          } else {
            List<String> tsqueryWords = wordsList.stream().filter(word -> !word.isEmpty())
                .map(FullTextUtils::toQuotedLexeme).collect(Collectors.toList());
            String phraseToTsquery = tsqueryWords.stream().collect(Collectors.joining(" <-> ")) + ":A" ;
            String othersToTsquery = tsqueryWords.stream().collect(Collectors.joining(" | ")) + " | " + phraseToTsquery;
            searchedText = othersToTsquery;
          }

          queries.setParameter(FILTER_PARAM_START_INDEX + i, searchedText);
        } else {
          // Other filters, and single-word content searches, pass the whole text through the
          // shared formatter.
          queries.setParameter(FILTER_PARAM_START_INDEX + i,
              FullTextUtils.getFormattedSearchText(Arrays.asList(searchText), databaseType));
        }
      }
    }

    // Perform queries.
    Query query = queries.getMainQuery();
    // Paging applies only to the main query. The count query counts every match for the page
    // total.
    query.setFirstResult((int) pageable.getOffset());
    query.setMaxResults(pageable.getPageSize());
    List<Comment> comments = query.getResultList();
    // The driver returns COUNT(*) as some Number type.
    Number count = (Number) queries.getCountQuery().getSingleResult();
    return new PageImpl<Comment>(comments, pageable, count.longValue());
  }
  
  /**
   * Builds the queries for getting the comments and the comments count.
   * 
   * @param state The state of the comments to be retrieved.
   * @param searchText The text that must be found.
   * @param filters Filters used for searching.
   * @param databaseType MySQL or PostgresSQL database type.
   * 
   * @return The built queries for getting the comments and the comments count.
   */
  private Queries buildQueries(String state, String searchText, List<String> filters, DatabaseType databaseType) {
    Query query = null;
    String selectString = null;
    String orderByString;
    StringBuilder whereSqlString;

    // When searching content, results are ordered by relevance score. The score reads the same
    // parameter bound to the content filter's position.
    int contentFilterIndex = filters.stream().map(filter -> filter.toLowerCase(Locale.UK)).collect(Collectors.toList()).indexOf(CONTENT_FILTER);
    if (contentFilterIndex != -1 && !StringUtils.isEmpty(searchText)) {
      // We just select and order the comments from the given versions and in the given state. We add the matching criteria score so we can use it in ordering
      // the results.
      int contentClauseParameter = FILTER_PARAM_START_INDEX + contentFilterIndex;
      if (databaseType == DatabaseType.MYSQL) {
        selectString = "SELECT comments.*, MATCH(comments.content) AGAINST(?" + contentClauseParameter + " IN BOOLEAN MODE) AS score FROM comments ";
      } else {
        selectString = "SELECT comments.*, ts_rank_cd(to_tsvector(comments.content), to_tsquery(?" + contentClauseParameter + ")) AS score FROM comments ";
      }
      
      // Grouping by the key of every joined table keeps SELECT comments.* with the score column a valid
      // grouped query. Ties fall back to commentId order.
      orderByString = "GROUP BY comments.commentId, site_pages.id, users.userid, user_details.userDetailsId ORDER BY score DESC, comments.commentId ASC";
    } else {
      selectString = "SELECT comments.* FROM comments ";
      orderByString = "GROUP BY comments.commentId, site_pages.id, users.userid, user_details.userDetailsId ORDER BY comments.creationDate DESC";
    }
    
    String joinSiteString = "INNER JOIN site_pages ON (comments.site_page_id = site_pages.id) "
        + "INNER JOIN users ON (comments.userId = users.userId) INNER JOIN user_details ON (comments.userId = user_details.userId)";

    whereSqlString = new StringBuilder("WHERE site_pages.versionId IN ?" + VERSIONS_PARAM_INDEX
        + " AND comments.creationDate > ?" + CREATION_DATE_PARAM_INDEX
        + " AND comments.commentState IN ?" + STATE_PARAM_INDEX
        + " AND user_details.role <> 'ROLE_ACCOUNT_DELETED' "
        + " AND user_details.role <> 'ROLE_DELETED_DEFAULT'");
    
    // For these states only top-level comments are listed.
    if ("open".equals(state) || "reopened".equals(state) || "resolved".equals(state)) {
      whereSqlString.append("AND referedComment IS NULL ");
    }
    
    StringBuilder fulltextClauses = null;
    // Full-text clauses, and their parameters 4 and up, exist only when there is search text.
    if (!StringUtils.isEmpty(searchText)) {
      fulltextClauses = buildFulltextClauses(filters, databaseType);
    }

    // Select and order the comments
    StringBuilder sql = new StringBuilder();
    sql.append(selectString);
    sql.append(joinSiteString);
    sql.append(whereSqlString);
    if (fulltextClauses != null) {
      sql.append(fulltextClauses);
    }
    sql.append(orderByString);
    
    // Count the comments.
    StringBuilder countQuerySql = new StringBuilder();
    // Uses the same joins and WHERE clause as the main query, so the total matches the paged rows.
    countQuerySql.append("SELECT COUNT(*) FROM comments ");
    countQuerySql.append(joinSiteString);
    countQuerySql.append(whereSqlString);
    if (fulltextClauses != null) {
      countQuerySql.append(fulltextClauses);
    }
    
    // The main query maps rows to Comment, and the count query yields a single scalar.
    Query mainQuery = entityManager.createNativeQuery(sql.toString(), Comment.class);
    Query countQuery = entityManager.createNativeQuery(countQuerySql.toString());
    return new Queries(mainQuery, countQuery);
  }
  
  /**
   * Appends the fulltext clauses for the given filters.
   * 
   * @param filters The filters for which we must get the corresponding SQL clauses.
   * @param databaseType MySQL of PostgresSQL database.
   * 
   * @return The appended where filters.
   */
  private static StringBuilder buildFulltextClauses(List<String> filters, DatabaseType databaseType) {
    StringBuilder fulltextWhereClause = new StringBuilder();
    for (int i = 0; i < filters.size(); i++) {
      String filter = filters.get(i).toLowerCase(Locale.UK);
      
      // Clauses are ORed inside one group that is ANDed onto the WHERE clause. For example,
      // filters [content, user] on MySQL give "AND (MATCH(comments.content) AGAINST(?4 ...) OR
      // MATCH(users.name) AGAINST(?5 ...)) ".
      if (i == 0) {
        fulltextWhereClause.append("AND (");
      } else {
        fulltextWhereClause.append("OR ");
      }
      
      int filterParameterIndex = FILTER_PARAM_START_INDEX + i;
      if (databaseType == DatabaseType.MYSQL) {
        fulltextWhereClause.append(MYSQL_FULLTEXT_CLAUSES.get(filter).replace("${position}", "?" + filterParameterIndex));
      } else {
        fulltextWhereClause.append(POSTGRES_FULLTEXT_CLAUSES.get(filter).replace("${position}", "?" + filterParameterIndex));
      }
    }
    if (!filters.isEmpty()) {
      fulltextWhereClause.append(") ");
    }
    return fulltextWhereClause;
  }

  /**
   * Pairs the main and count queries so each parameter is bound to both in a single call.
   */
  private static class Queries {
    private Query mainQuery;
    private Query countQuery;
    
    public Queries(Query mainQuery, Query countQuery) {
      this.mainQuery = mainQuery;
      this.countQuery = countQuery;
    }
    
    public void setParameter(int index, Object value) {
      mainQuery.setParameter(index, value);
      countQuery.setParameter(index, value);
    }
    
    public Query getMainQuery() {
      return mainQuery;
    }
    
    public Query getCountQuery() {
      return countQuery;
    }
  }
}
