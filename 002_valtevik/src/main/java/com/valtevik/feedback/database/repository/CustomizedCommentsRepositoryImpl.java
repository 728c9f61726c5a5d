package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.dbtype.DatabaseType;
import com.valtevik.feedback.database.configuration.DatabaseUtils;
import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.CommentState;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Implementation for {@link CustomizedCommentsRepository}.
 */
@Repository
@Transactional(readOnly = true)
public class CustomizedCommentsRepositoryImpl implements CustomizedCommentsRepository {

	/**
	 * The all keyword used when filtering by all comment states.
	 */
	private static final String allStatesValue = "all";
	
	/**
	 * The content identifier.
	 */
	private static final String contentKey = "content";
	
	/**
	 * The page title identifier.
	 */
	private static final String pageTitleKey = "page title";
	
	/**
	 * The user identifier.
	 */
	private static final String userKey = "user";

	/**
	 * Position of the sql parameter for the versions.
	 */
	private static final int versionsParamIndex = 1;
	
	/**
	 * Position of the sql parameter for the creation date.
	 */
	private static final int creationDateParamIndex = 2;
	
	/**
	 * Position of the sql parameter for the comment state.
	 */
	private static final int stateParamIndex = 3;
	
	/**
	 * Position of the first sql parameter for the full text searching.
	 */
	private static final int searchParamStartIndex = 4;

	/**
	 * The MySQL full text searching conditions mapped by field.
	 */
	private static final Map<String, String> mysqlFieldSearchClauses = new HashMap<>();
	
	/**
	 * The Postgres full text searching conditions mapped by field.
	 */
	private static final Map<String, String> postgresFieldSearchClauses = new HashMap<>();
	
	static {
		// The ${position} placeholder is replaced with "?n" in buildSearchClause, so every clause
		// must keep it exactly once. Keys are lower case because fields are lowercased before
		// lookup.
		mysqlFieldSearchClauses.put(CustomizedCommentsRepositoryImpl.contentKey, 
				"MATCH(comments.content) AGAINST(${position} IN BOOLEAN MODE) ");
		mysqlFieldSearchClauses.put(CustomizedCommentsRepositoryImpl.pageTitleKey,
				"MATCH(site_pages.title) AGAINST(${position} IN BOOLEAN MODE) ");
		mysqlFieldSearchClauses.put(CustomizedCommentsRepositoryImpl.userKey,
				"MATCH(users.name) AGAINST(${position} IN BOOLEAN MODE) ");
		
		postgresFieldSearchClauses.put(CustomizedCommentsRepositoryImpl.contentKey, 
				"to_tsvector(comments.content) @@ to_tsquery(${position}) ");
		postgresFieldSearchClauses.put(CustomizedCommentsRepositoryImpl.pageTitleKey,
				"to_tsvector(site_pages.title) @@ to_tsquery(${position}) ");
		postgresFieldSearchClauses.put(CustomizedCommentsRepositoryImpl.userKey,
				"to_tsvector(users.name) @@ to_tsquery(${position}) ");
	}

	@Autowired
	private DataSource dataSource;
	
	@PersistenceContext
	@Autowired
	private EntityManager entityManager;
	
	/**
	 * Positions 1 to 3 are always bound. Search text goes to position 4 + i for the i-th entry of
	 * fields, the same numbering buildSearchClause uses, so both must walk fields in the same
	 * order. A state of "all" expands to every CommentState value.
	 */
	@Override
	public Page<Comment> findByVersionsAndCreationDateAndStateAndFilterOptions(List<Version> versions, Long creationDate, String state, String searchText, List<String> fields, Pageable pageable) {
		DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);
		
		Queries queries = this.buildQueries(state, searchText, fields, databaseType);
		
		// Set version parameter.
		if (versions.isEmpty()) {
			// Use a non-existent version id when no versions are given.
			queries.setParameter(CustomizedCommentsRepositoryImpl.versionsParamIndex, Arrays.asList(-1));
		} else {
			queries.setParameter(CustomizedCommentsRepositoryImpl.versionsParamIndex, versions.stream().map(Version::getVersionId) .collect(Collectors.toList()));
		}
		
		// Set creation date parameter.
		queries.setParameter(CustomizedCommentsRepositoryImpl.creationDateParamIndex, creationDate);
		
		// Set state parameter.
		List<String> states = new ArrayList<>();
		// state must not be null here.
		if(state.equals(CustomizedCommentsRepositoryImpl.allStatesValue)) {
			String[] allValues = CommentState.values();
			for (String value : allValues) {
				states.add(value);
			}
		} else {
			states = Arrays.asList(state);
		}
		queries.setParameter(CustomizedCommentsRepositoryImpl.stateParamIndex, states);
		
		if(!StringUtils.isEmpty(searchText)) {
			// Set search parameters if needed.
			for (int i = 0; i < fields.size(); i++) {
				// Lowercased so that "Content" and "content" both select the content rule,
				// matching the map keys.
				String field = fields.get(i).toLowerCase(Locale.UK);
				
				// Split the search text into words.
				List<String> searchWords = Arrays.asList(searchText.split(" "));
				
				// The searching conditions for comments must change based on search lenght.
				if(field.equalsIgnoreCase(CustomizedCommentsRepositoryImpl.contentKey) && searchWords.size() > 1) {
					String searchCondition = null;
					if(databaseType == DatabaseType.MYSQL) {
						// In MySQL boolean mode the ">" raises the relevance of rows that contain
						// the whole phrase. These rows still match through the single words listed
						// before it.
						String fullMatchSearch = ">\"" + searchText + "\"";
						searchCondition = searchWords.stream().map(FullTextUtils::makeWordSuitableForMySQL).collect(Collectors.joining(", ")) + ", " + fullMatchSearch;
					} else {
						// For "foo bar" this gives "foo | bar | foo <-> bar:A". Any word matches,
						// and the adjacent-phrase alternative is weighted A.
						List<String> tsWords = searchWords.stream().filter(word -> !word.isEmpty()).map(FullTextUtils::toQuotedLexeme).collect(Collectors.toList());
						String fullMatchSearch = tsWords.stream().collect(Collectors.joining(" <-> ")) + ":A";
						searchCondition = tsWords.stream().collect(Collectors.joining(" | ")) + " | " + fullMatchSearch;
					}
					queries.setParameter(CustomizedCommentsRepositoryImpl.searchParamStartIndex + i, searchCondition);
				} else {
					// Used for non-content fields and for single-word content searches. The whole
					// text is formatted as one term.
					queries.setParameter(CustomizedCommentsRepositoryImpl.searchParamStartIndex + i, FullTextUtils.getFormattedSearchText(Arrays.asList(searchText), databaseType));
				}
			}	
		}
		
		// Select entities.
		Query selectEntities = queries.getMainQuery();

		// Add pagination informations
		selectEntities.setFirstResult((int) pageable.getOffset());
		selectEntities.setMaxResults(pageable.getPageSize());
		
		// Select results
		List<Comment> comments = selectEntities.getResultList();
		
		// Count all results
		Query selectCount = queries.getCountQuery();
		// The result type of a native COUNT(*) depends on the driver, so it is read through
		// Number.
		Number count = (Number) selectCount.getSingleResult();
		
		return new PageImpl<>(comments, pageable, count.longValue());
	}

	/**
	 * Build the JPA query objects for the given parameters.
	 * 
	 * @param state The comment status.
	 * @param searchText The search text.
	 * @param fields The fields to use in search.
	 * @param databaseType The database type.
	 * 
	 * @return {@link Queries} for main query and count all query.
	 */
	private Queries buildQueries(String state, String searchText, List<String> fields, DatabaseType databaseType) {
		String sql = null;
		String orderByClause = null;
		
		StringBuilder searchSqlConditions = null;
		
		// For content searching will be used the score for ordering results.
		int contentSearchFieldIndex = fields.stream().map(field -> field.toLowerCase(Locale.UK)).collect(Collectors.toList()).indexOf(CustomizedCommentsRepositoryImpl.contentKey);
		if(contentSearchFieldIndex != -1 && !StringUtils.isEmpty(searchText)) {
			String scoreAlias = "score";
			int fieldSearchParameterPos = CustomizedCommentsRepositoryImpl.searchParamStartIndex + contentSearchFieldIndex;
			
			if(databaseType == DatabaseType.MYSQL) {
				sql = "SELECT comments.*, MATCH(comments.content) AGAINST(?" + fieldSearchParameterPos + " IN BOOLEAN MODE) AS " + scoreAlias + " FROM comments ";
			} else {
				sql = "SELECT comments.*, ts_rank_cd(to_tsvector(comments.content), to_tsquery(?" + fieldSearchParameterPos + ")) AS " + scoreAlias + " FROM comments ";
			}
			// Ties in score are broken by commentId, so page boundaries stay stable between
			// requests.
			orderByClause = "GROUP BY comments.commentId, site_pages.id, users.userid, user_details.userDetailsId ORDER BY " + scoreAlias + " DESC, comments.commentId ASC";
		} else {
			sql = "SELECT comments.* FROM comments ";
			orderByClause = "GROUP BY comments.commentId, site_pages.id, users.userid, user_details.userDetailsId ORDER BY comments.creationDate DESC";
		}
		
		// With inner joins, a comment lacking a page, user or user_details row is never returned
		// or counted.
		String joinClause = "INNER JOIN site_pages ON (comments.site_page_id = site_pages.id) " + 
				"INNER JOIN users ON (comments.userId = users.userId) " +
				"INNER JOIN user_details ON (comments.userId = user_details.userId)";
		
		// Comments of deleted accounts are excluded.
		StringBuilder whereClause = new StringBuilder("WHERE site_pages.versionId IN ?" + CustomizedCommentsRepositoryImpl.versionsParamIndex 
				+" AND comments.creationDate > ?" + CustomizedCommentsRepositoryImpl.creationDateParamIndex 
				+" AND comments.commentState IN ?" + CustomizedCommentsRepositoryImpl.stateParamIndex + " "
						+ "AND user_details.role <> 'ROLE_ACCOUNT_DELETED'  AND user_details.role <> 'ROLE_DELETED_DEFAULT'");
		
		// For the open, reopened and resolved states only comments that do not refer another comment are selected.
		if("open".equals(state) || "reopened".equals(state) || "resolved".equals(state)) {
			whereClause.append("AND referedComment IS NULL ");
		}
		
		// Construct the part of SQL query that represents the search
		if(!StringUtils.isEmpty(searchText)) {
			// Only added when searchText is non-empty, the same condition under which positions 4
			// and above are bound.
			searchSqlConditions = CustomizedCommentsRepositoryImpl.buildSearchClause(fields, databaseType);
		}
		
		// Construct final main query.
		StringBuilder mainQueryBuilder = new StringBuilder();
		mainQueryBuilder.append(sql);
		mainQueryBuilder.append(joinClause);
		mainQueryBuilder.append(whereClause);
		if(searchSqlConditions != null) {
			mainQueryBuilder.append(searchSqlConditions);
		}
		mainQueryBuilder.append(orderByClause);
		
		// Construct count all query.
		StringBuilder countAllQueryBuilder = new StringBuilder();
		// There is no GROUP BY or ORDER BY here. Only the filter affects the total.
		countAllQueryBuilder.append("SELECT COUNT(*) FROM comments ");
		countAllQueryBuilder.append(joinClause);
		countAllQueryBuilder.append(whereClause);
		if(searchSqlConditions != null) {
			countAllQueryBuilder.append(searchSqlConditions);
		}
		
		// Rows are mapped to Comment. The extra score column is used only for ordering.
		Query mainQuery = this.entityManager.createNativeQuery(mainQueryBuilder.toString(), Comment.class);
		
		Query countQuery = this.entityManager.createNativeQuery(countAllQueryBuilder.toString());
		
		return new Queries(mainQuery, countQuery);
	}
	
	/**
	 * The JPA queries object.
	 * 
	 * Used to easy set parameters.
	 */
	private static class Queries {
		/**
		 * The main query that select results.
		 */
		private Query mainQuery;
		
		/**
		 * The count query that count all results.
		 */
		private Query countQuery;
		
		/**
		 * Constructor with the 2 types of queries.
		 * 
		 * @param mainQuery The main query.
		 * @param countQuery The count query.
		 */
		public  Queries(Query mainQuery, Query countQuery) {
			this.mainQuery = mainQuery;
			this.countQuery = countQuery;
		}
		
		/**
		 * Set the query parameter.
		 * 
		 * @param parameterPosition The parameter position.
		 * @param value The parameter value.
		 */
		public void setParameter(int parameterPosition, Object value) {
			// Every parameter goes to both queries, since they share the same placeholders.
			this.mainQuery.setParameter(parameterPosition, value);
			this.countQuery.setParameter(parameterPosition, value);
		}
		
		public Query getMainQuery() {
			return mainQuery;
		}
		
		public Query getCountQuery() {
			return countQuery;
		}
	}
	
	/**
	 * Build the search part of query as string.
	 * 
	 * @param fields The fields used for search.
	 * @param databaseType The database type.
	 * 
	 * @return SQL search clause according with the fields and database.
	 */
	private static StringBuilder buildSearchClause(List<String> fields, DatabaseType databaseType) {
		StringBuilder searchSqlConditions = new StringBuilder();
		
		for (int i = 0; i < fields.size(); i++) {
			String field = fields.get(i).toLowerCase(Locale.UK);
			// The first field opens the group and later ones join it with OR. The group is closed
			// once after the loop.
			if(i == 0) {
				searchSqlConditions.append("AND (");
			} else {
				searchSqlConditions.append("OR ");
			}
			
			int fieldParameterPos = CustomizedCommentsRepositoryImpl.searchParamStartIndex + i;
			
			if(databaseType == DatabaseType.MYSQL) {
				 // For field index 1 this writes "?5".
				 searchSqlConditions.append(CustomizedCommentsRepositoryImpl.mysqlFieldSearchClauses.get(field).replace("${position}", "?" + fieldParameterPos));
			} else {
				searchSqlConditions.append(CustomizedCommentsRepositoryImpl.postgresFieldSearchClauses.get(field).replace("${position}", "?" + fieldParameterPos));
			}
		}
		
		searchSqlConditions.append(") ");
		
		return searchSqlConditions;
	}
}
