package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.config.DatabaseType;
import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.AssistantThreadMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessageOwner;
import com.valtevik.feedback.database.datasource.DatabaseTypeDetector;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * Custom repository for assistant thread messages.
 */
@Repository
@Transactional(readOnly = true)
public class AssistantThreadMessageCustomRepositoryImpl implements AssistantThreadMessageCustomRepository {
  /** The entity manager. */
  @PersistenceContext
  private EntityManager entityManager;

  /** The data source. */
  @Autowired
  private DataSource dataSource;

  /**
   * Runs two queries on the same filters: one for the rows of the requested page, and one unpaged
   * for the total. threads and owner must not be null. content may be blank, which drops the text
   * filter.
   */
  @Override
  public Page<AssistantThreadMessage> findByContentAndThreadAndOwnerAndPositionAndDate(List<AssistantThread> threads,
      AssistantThreadMessageOwner owner, Integer position, String content, Long date, Pageable paging) {
    // Detected on every call, because the full-text syntax differs between MySQL and PostgreSQL.
    final DatabaseType databaseType = DatabaseTypeDetector.detectDatabaseType(dataSource);
    String selectQuery = buildSearchSql(databaseType, content, false);
    String countQuery = buildSearchSql(databaseType, content, true);
    
    List<Integer> threadIds = threads.stream().map(AssistantThread::getThreadId).collect(Collectors.toList());
    
    Query q = createSearchQuery(selectQuery, databaseType, threadIds, owner, position, date, content, paging);
    Query c = createSearchQuery(countQuery, databaseType, threadIds, owner, position, date, content, null);
    
    // Native COUNT(*) arrives as some Number type.
    Number count = (Number) c.getSingleResult();
    List<AssistantThreadMessage> messages = ((List<?>) q.getResultList()).stream()
        .map(this::toMessage)
        .collect(Collectors.toList());
    
    // The total comes from the count query, so the page metadata reflects all matches, not just
    // this page.
    return new PageImpl<>(messages, paging, count.longValue());
  }

  /**
   * Builds the sql query.
   * @param databaseType The database type.
   * @param content The content searched.
   * @param count If <code>true</code> it will calculate the count of all messages.
   * <code>false</code> for getting the actual list of messages.
   * @return The sql query.
   */
  private static String buildSearchSql(DatabaseType databaseType, String content, boolean count) {
    StringBuilder sql;
    if (count) {
      sql = new StringBuilder("SELECT COUNT(*) FROM assistant_thread_all_messages WHERE ");
    } else {
      sql = new StringBuilder("SELECT * FROM assistant_thread_all_messages WHERE ");
    }

    // The date filter is strict: messages at exactly the given timestamp are excluded.
    List<String> wheres = new ArrayList<>(List.of(
            "threadId IN (:threads)",
            "owner = :owner",
            "position = :position",
            "date > :date"
    ));

    // Blank or whitespace-only content adds no text condition, so every message matching the other
    // filters is returned.
    if (content != null && StringUtils.hasText(content)) {
      String searchCondition = null;
      switch (databaseType) {
      case MYSQL:
        // MySQL MATCH ... AGAINST needs a FULLTEXT index on the content column.
        searchCondition = "MATCH(content) AGAINST (:content IN BOOLEAN MODE)";
        break;
      case POSTGRES:
        // to_tsquery parses operators, so the bound value must be an operator expression;
        // buildSearchExpression produces it.
        searchCondition = "to_tsvector('english', content) @@ to_tsquery(:content)";
        break;
      default:
        throw new UnsupportedOperationException("Unsupported database: " + databaseType);
      }
      wheres.add(searchCondition);
    }
    sql.append(String.join(" AND ", wheres));
    // Newest messages come first. The count query needs no ordering.
    if (!count) {
      sql.append(" ORDER BY date DESC");
    }
    return sql.toString();
  }

  /**
   * Creates a query for searching assistant thread messages.
   * @param sql The query.
   * @param databaseType The database type.
   * @param threadIds The thread ids.
   * @param owner The owner.
   * @param position The message position
   * @param date The filter date timestamp.
   * @param content The content searched.
   * @param paging The paging.
   * @return The query.
   */
  private Query createSearchQuery(String sql, DatabaseType databaseType, List<Integer> threadIds, AssistantThreadMessageOwner owner, Integer position, Long date, String content, Pageable paging) {
    Query query = null;
    if (sql.contains("COUNT(*)")) {
      query = entityManager.createNativeQuery(sql);
    } else {
      query = entityManager.createNativeQuery(sql);

    }
    // Every named parameter in the SQL must be bound, and :content only when its condition was
    // added. The hasText checks here and in buildSearchSql must agree.
    query.setParameter("threads", threadIds);
    // Owner is bound in its string form and read back with valueOf in toMessage, so the two forms
    // must match.
    query.setParameter("owner", owner.toString());
    query.setParameter("position", position);
    query.setParameter("date", date);
    if (StringUtils.hasText(content)) {
      // Splits on runs of whitespace after trimming, e.g. "  search   text " gives ["search",
      // "text"].
      query.setParameter("content", buildSearchExpression(databaseType, content, content.trim().split("\\s+")));
    }
    // Null paging marks the count query, which must return all matches as a single row.
    if (paging != null) {
      // The offset is narrowed to int; e.g. page 3 with size 20 starts at row 60.
      query.setFirstResult((int) paging.getOffset());
      query.setMaxResults(paging.getPageSize());
    }
    return query;
  }

  /**
   * Build the expression for searching in a MATCH against statement.
   * 
   * @param databaseType The database type.
   * @param searchText The text to search.
   * @param words Searched words .
   * @return The expression.
   */
  private static String buildSearchExpression(DatabaseType databaseType, String searchText, String[] words) {
    String searchValue = null;

    // If we have more words, format them for Boolean Mode Search
    // Example: "search text" will search documents that include the words "search" and
    // "text".
    if (words.length > 1) {
      switch (databaseType) {
        case MYSQL:
          // If result is ambiguous bring first comments containing the phrase
          String mySqlPhrase = ">\"" + searchText + "\"";
          // Each word is formatted by FullTextUtils, the words are joined with commas, and then
          // the quoted phrase prefixed with > is appended to raise its rank.
          searchValue = Arrays.stream(words)
                  .map(FullTextUtils::makeWordSuitableForMySQL)
                  .collect(Collectors.joining(", ")) + ", " + mySqlPhrase;
          break;
        case POSTGRES:
          // Search for phrase, each word quoted as a lexeme.
          // If result is ambiguous bring first comments containing the phrase
          String postgresPhrase = Arrays.stream(words).map(FullTextUtils::toQuotedLexeme)
                  .collect(Collectors.joining(" <-> ")) + ":A";
          searchValue = Arrays.stream(words).map(FullTextUtils::toQuotedLexeme)
                  .collect(Collectors.joining(" | "));
          searchValue += " | " + postgresPhrase;
          break;
        default:
          throw new UnsupportedOperationException("Unsupported database: " + databaseType);
      }
    } else {
      // A single word is formatted entirely by FullTextUtils.
      searchValue = FullTextUtils.getFormattedSearchText(Arrays.asList(words), databaseType);
    }
    return searchValue;
  }
  
  /**
   * Reads the raw row by column position: id, threadId, content, owner, position, date. Changing
   * the column order of assistant_thread_all_messages breaks this mapping.
   */
  private AssistantThreadMessage toMessage(Object data) {
    Object[] rs = (Object[])data;
    
    AssistantThreadMessage threadMessage = new AssistantThreadMessage();
    threadMessage.setId((Integer) rs[0]);

    // Loads the thread with one extra query per row. getSingleResult throws if no thread row
    // exists.
    Query q = entityManager.createNativeQuery("SELECT * FROM assistant_threads where threadId=:threadId", AssistantThread.class);
    q.setParameter("threadId", rs[1]);
    threadMessage.setThread((AssistantThread) q.getSingleResult());
    
    threadMessage.setContent((String)rs[2]);
    threadMessage.setOwner(AssistantThreadMessageOwner.valueOf((String)rs[3]));
    threadMessage.setPosition((Integer)rs[4]);
    // The date arrives as some Number type from the native row and is narrowed to long.
    threadMessage.setDate(((Number)rs[5]).longValue());
    return threadMessage;
  }
}
