/*
 * Runs a paged, filtered and optionally full-text search over assistant thread messages with
 * native SQL against assistant_thread_all_messages. The public method detects the database type,
 * builds a row query and a matching count query from the same conditions, binds the same
 * parameters to both, and wraps the mapped rows and the total in a Page. The full-text clause and
 * its search term are written in PostgreSQL tsquery or MySQL boolean-mode syntax; any other
 * database fails once content is given. Each result row becomes an AssistantThreadMessage whose
 * thread is loaded by a separate query.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.dbtype.DatabaseType;
import com.valtevik.feedback.database.configuration.DatabaseUtils;
import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.AssistantThreadMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessageOwner;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Repository
@Transactional(readOnly = true)
public class AssistantThreadMessageCustomRepositoryImpl implements AssistantThreadMessageCustomRepository {

  @PersistenceContext
  private EntityManager entityManager;

  /**
   * Used only to detect the database type, once per search call.
   */
  @Autowired
  private DataSource dataSource;

  @Override
  public Page<AssistantThreadMessage> findByContentAndThreadAndOwnerAndPositionAndDate(
      List<AssistantThread> threads,
      AssistantThreadMessageOwner owner,
      Integer position,
      String content,
      Long date,
      Pageable pageable
  ) {

    DatabaseType databaseType = DatabaseUtils.findDatabaseType(this.dataSource);

    String searchQuerySQL = buildSearchSql(databaseType, content, false);
    String countQuerySQL = buildSearchSql(databaseType, content, true);

    // threads must not be null; each thread contributes its threadId to the IN list.
    List<Integer> threadIds = threads.stream().map(AssistantThread::getThreadId).collect(Collectors.toList());
    Query searchQuery = createSearchQuery(searchQuerySQL, databaseType, threadIds, owner, position, date, content, pageable);
    // A null pageable leaves the count unpaged, so it totals every matching row rather than one
    // page.
    Query countQuery = createSearchQuery(countQuerySQL, databaseType, threadIds, owner, position, date, content, null);

    // Read as Number because the Java type of a native COUNT differs between JDBC drivers.
    Number total = (Number) countQuery.getSingleResult();

    // With no result class, a native query yields one Object[] per row, which mapRowToMessage
    // unpacks.
    @SuppressWarnings("unchecked")
    List<AssistantThreadMessage> rows = ((List<Object>) searchQuery.getResultList())
        .stream()
        .map(this::mapRowToMessage)
        .collect(Collectors.toList());

    return new PageImpl<>(rows, pageable, total.longValue());
  }

  /**
   * The thread, owner, position and date filters are always present, so callers must supply all
   * four; an SQL comparison against a bound null matches no row. Example: with no content and
   * isCount false the result is SELECT * ... WHERE threadId IN (:threads) AND owner = :owner AND
   * position = :position AND date > :date ORDER BY date DESC.
   */
  private static String buildSearchSql(DatabaseType databaseType, String content, boolean isCount) {
    String baseQuery = isCount
        ? "SELECT COUNT(*) FROM assistant_thread_all_messages WHERE "
        : "SELECT * FROM assistant_thread_all_messages WHERE ";

    List<String> conditions = new ArrayList<>(List.of(
        "threadId IN (:threads)",
        "owner = :owner",
        "position = :position",
        "date > :date"
    ));

    // Null or blank content adds no full-text clause, and the unsupported-database error is
    // reached only when content has text.
    if (content != null && StringUtils.hasText(content)) {
      String searchCondition = null;
      switch (databaseType) {
        case POSTGRES:
          // to_tsquery parses operators such as | and <->, which is the syntax buildSearchTerm
          // produces for this branch.
          searchCondition = "to_tsvector('english', content) @@ to_tsquery(:content)";
          break;
        case MYSQL:
          searchCondition = "MATCH(content) AGAINST (:content IN BOOLEAN MODE)";
          break;
        default:
          throw new UnsupportedOperationException("Unsupported database: " + databaseType);
      }
      conditions.add(searchCondition);
    }

    StringBuilder querySQL = new StringBuilder(baseQuery);
    querySQL.append(String.join(" AND ", conditions));

    // Counting needs no ordering; rows come newest first.
    if (!isCount) {
      querySQL.append(" ORDER BY date DESC");
    }

    return querySQL.toString();
  }

  private Query createSearchQuery(String querySQL,
                                  DatabaseType databaseType,
                                  List<Integer> threadIds,
                                  AssistantThreadMessageOwner owner,
                                  Integer position,
                                  Long date,
                                  String content,
                                  Pageable pageable) {
    Query query = null;
    if (querySQL.contains("COUNT(*)")) {
      query = entityManager.createNativeQuery(querySQL);
    } else {
      query = entityManager.createNativeQuery(querySQL);
    }

    query.setParameter("threads", threadIds);
    // owner must be non-null; it is bound as its toString text against the owner column.
    query.setParameter("owner", owner.toString());
    query.setParameter("position", position);
    query.setParameter("date", date);

    // This test matches the one that adds :content in buildSearchSql, so the placeholder is bound
    // exactly when it exists; changing one without the other leaves an unbound or unknown
    // parameter.
    if (StringUtils.hasText(content)) {
      // Trimming first avoids an empty leading word: "  foo  bar " splits to ["foo", "bar"], two
      // words, which takes the multi-word branch of buildSearchTerm.
      String[] searchWords = content.trim().split("\\s+");
      query.setParameter("content", buildSearchTerm(databaseType, content, searchWords));
    }

    if (pageable != null) {
      // The long offset is narrowed to int; page 2 with size 20 starts at row 40.
      query.setFirstResult((int) pageable.getOffset());
      query.setMaxResults(pageable.getPageSize());
    }

    return query;
  }

  /**
   * A single word goes through FullTextUtils. Several words match any word or the whole phrase. On
   * PostgreSQL, each word is quoted as a lexeme, so "foo bar" becomes
   * "'foo' | 'bar' | 'foo' <-> 'bar':A". On MySQL, each word goes through
   * FullTextUtils, then the raw content follows as a quoted phrase with the > operator, which
   * raises its relevance in boolean mode.
   */
  private static String buildSearchTerm(DatabaseType databaseType, String content, String[] searchWords) {
    String searchTerm = null;
    // This counts words after splitting, so a single word of any length takes the FullTextUtils
    // path below.
    if (searchWords.length > 1) {
      switch (databaseType) {
        case POSTGRES:
          String[] quotedWords = Arrays.stream(searchWords)
              .map(FullTextUtils::toQuotedLexeme)
              .toArray(String[]::new);
          String phrase = String.join(" <-> ", quotedWords) + ":A";
          String individualWords = String.join(" | ", quotedWords);
          searchTerm = individualWords + " | " + phrase;
          break;
        case MYSQL:
          searchTerm = Arrays.stream(searchWords)
              .map(FullTextUtils::makeWordSuitableForMySQL)
              .collect(Collectors.joining(", "))
              + ", >\"" + content + "\"";
          break;
        default:
          throw new UnsupportedOperationException("Unsupported database: " + databaseType);
      }
    } else {
      // The single word is passed on as a one-element list.
      searchTerm = FullTextUtils.getFormattedSearchText(Arrays.asList(searchWords), databaseType);
    }
    return searchTerm;
  }

  /**
   * Reads columns by position from SELECT *, so the view's column order must be id, threadId,
   * content, owner, position, date; a reordered view breaks these casts. Each row costs one extra
   * query for its thread, and getSingleResult throws when that thread row is missing or not
   * unique.
   */
  private AssistantThreadMessage mapRowToMessage(Object row) {
    Object[] columns = (Object[]) row;

    AssistantThreadMessage msg = new AssistantThreadMessage();
    msg.setId((Integer) columns[0]);

    Query threadQuery = entityManager.createNativeQuery(
        "SELECT * FROM assistant_threads where threadId=:threadId", AssistantThread.class);
    threadQuery.setParameter("threadId", columns[1]);
    AssistantThread threadObj = (AssistantThread) threadQuery.getSingleResult();

    msg.setThread(threadObj);
    msg.setContent((String) columns[2]);
    // The stored owner text must equal a constant name of AssistantThreadMessageOwner, or valueOf
    // throws.
    msg.setOwner(AssistantThreadMessageOwner.valueOf((String) columns[3]));
    msg.setPosition((Integer) columns[4]);

    // Read as Number so any integral column type converts to long.
    Number dateNum = (Number) columns[5];
    msg.setDate(dateNum.longValue());

    return msg;
  }

}
