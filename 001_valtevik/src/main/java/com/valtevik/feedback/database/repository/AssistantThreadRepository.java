package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatistics;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatisticsForSite;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsUsersCountByVersion;
import com.valtevik.feedback.database.entities.custom.SiteAiThreadsCount;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AssistantThreadRepository extends CrudRepository<AssistantThread, Integer> {
  /**
   * Search an assistant thread by thread id
   * @param threadId The thread id
   * @return An assistant thread with the specified thread id
   */
  Optional<AssistantThread> findByThreadId(Integer threadId);
  
  /**
   * Retrieve statistics about the assistant threads from a certain version(s) and time interval 
   * @param versionId The list of Ids of the versions that the assistant threads come from
   * @param firstDayTimestamp The timestamp for the first day of the time interval
   * @param lastDayTimestamp The timestamp for the last day of the time interval
   * @return An object containing the statistics about the assistant threads in the selected versions and time interval
   * The statistics contain:
   * <ul>
   *  <li>The number of assistant threads that are in the selected versions and time interval</li>
   *  <li>The average number of AI replies that each thread has</li>
   *  <li>The average number of User replies that each thread has</li>
   *  <li>The number of threads that had any type of error replies</li>
   *  <li>The number of tokens that all threads used in total</li>
   *  <li>The average number of tokens that each thread use</li>
   *  <li>The average number of threads that each user generated</li>
   *  <li>The number of users that created assistant threads</li>
   *  <li>How many AI replies were rated as not useful by the users</li>
   *  <li>How many AI replies were rated as useful by the users</li>
   *  <li>How many AI replies were flagged as inaccurate by the users</li>
   * </ul> 
   */
  @Query(value = "SELECT v.version, "
      + "COUNT(DISTINCT a.threadId) AS assistantThreadsNo, "
      + "SUM(a.assistantRepliesNo) / COUNT(DISTINCT a.threadId) AS assistantRepliesAverage, "
      + "SUM(a.userRepliesNo) / COUNT(DISTINCT a.threadId) AS userRepliesAverage, "
      + "COUNT(DISTINCT CASE WHEN a.errorRepliesNo != 0 THEN a.threadId END) AS threadsWithErrors, "
      + "SUM(a.noOfTokens) AS totalTokens, "
      + "SUM(a.noOfTokens) / COUNT(DISTINCT a.threadId) AS totalTokensAverage, "
      + "COUNT(DISTINCT a.threadId) / COUNT(DISTINCT a.userId) AS threadsPerUser, "
      + "COUNT(DISTINCT a.userId) AS assistantUsersNo, "
      + "SUM(mr.notUsefulRepliesNo) AS notUsefulRepliesNo, "
      + "SUM(mr.usefulRepliesNo) AS usefulRepliesNo, "
      + "SUM(mr.inaccurateRepliesNo) AS inaccurateRepliesNo "
      + "FROM assistant_threads a "
      + "JOIN versions v ON a.versionId = v.versionId "
      + "JOIN (SELECT am.threadId, "
      + "SUM(CASE WHEN m.rating = 'DISLIKE' THEN 1 ELSE 0 END) AS notUsefulRepliesNo, "
      + "SUM(CASE WHEN m.rating = 'LIKE' THEN 1 ELSE 0 END) AS usefulRepliesNo, "
      + "SUM(CASE WHEN m.invalidated = true THEN 1 ELSE 0 END) AS inaccurateRepliesNo "
      + "FROM assistant_thread_all_messages am "
      + "LEFT JOIN assistant_thread_ai_messages m ON m.id = am.id "
      + "GROUP BY am.threadId) mr ON mr.threadId = a.threadId "
      + "WHERE a.versionId IN (?1) "
      + "AND a.day BETWEEN ?2 AND ?3 "
      + "GROUP BY v.versionId "
      + "ORDER BY v.versionId", nativeQuery = true)
  List<AssistantThreadsStatistics> getAssistantThreadsStatistics(List<Integer> versionId, long firstDayTimestamp,
      long lastDayTimestamp);
  
  /**
   * Retrieves the number of assistant threads created by users from each version, within a specified date range.
   * This query calculates the count of distinct assistant threads for each version identified by the provided version IDs,
   * filtered by the date range between the first and last day.
   *
   * @param versionIds The list of version IDs to analyze.
   * @param firstDayTimestamp The start of the date range (in timestamp format).
   * @param lastDayTimestamp The end of the date range (in timestamp format).
   * @return A list of objects containing the version ID and the count of distinct Assistant Threads for each version.
   */
  @Query(value = "SELECT versionId, COUNT(DISTINCT threadId) as assistantThreadsCount FROM assistant_threads WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3 GROUP BY versionId",
      nativeQuery = true)
  List<AssistantThreadsCountByVersion> findEachVersionAssistantThreadsCountFor(List<Integer> versionIds, long firstDayTimestamp, long lastDayTimestamp);

  /**
   * Counts the number of assistant threads associated with a list of versions, within a date range.
   * This query retrieves the total number of assistant threads for the given version IDs that fall between the specified first and last day timestamps.
   *
   * @param versionIds A list of version IDs whose assistant threads will be counted.
   * @param firstDayTimestamp The start date of the range (in timestamp format) to consider for counting assistant threads.
   * @param lastDayTimestamp The end date of the range (in timestamp format) to consider for counting assistant threads.
   * @return The total number of assistant threads for the given list of version IDs and date range.
   */
  @Query(value = "SELECT COUNT(*) FROM assistant_threads WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3",
      nativeQuery = true)
  Long countByOwnerAndVersionsAndDateInterval(List<Integer> versionIds, long firstDayTimestamp,
      long lastDayTimestamp);

  /**
   * Delete all the assistant threads from a certain Version entity
   * @param version The Version entity
   */
  void deleteAllByVersion(Version version);
  
  /**
   * Retrieve all assistant threads from an user
   * @param userId The id of the user
   * @return A list of all the assistant threads for the said user
   */
  List<AssistantThread> findAllByUserId(Integer userId);
  
  /**
   * Retrieves the number of assistant threads created by users from each version, within a specified date range.
   * This query calculates the count of distinct assistant threads for each version identified by the provided version IDs,
   * filtered by the date range between the first and last day.
   *
   * @param versionIds The list of version IDs to analyze.
   * @param firstDayTimestamp The start of the date range (in timestamp format).
   * @param lastDayTimestamp The end of the date range (in timestamp format).
   * @return A list of objects containing the version ID and the count of distinct users for each version.
   */
  @Query(
      value = "SELECT versionId, COUNT(DISTINCT userId) as assistantThreadsUsersCount FROM assistant_threads "
          + "WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3 GROUP BY versionId", nativeQuery = true)
  List<AssistantThreadsUsersCountByVersion> findEachVersionAssistantThreadsUsersCountFor(
      List<Integer> versionIds, long firstDayTimestamp, long lastDayTimestamp);

  /**
   * Counts the number of distinct users who participated in assistant threads associated with a specific site, within a date range.
   * This query counts the unique users who have created assistant threads for a given site during the specified date range.
   *
   * @param versionIds A list of version IDs whose assistant threads will be considered.
   * @param firstDayTimestamp The start date of the range (in timestamp format) to consider for counting assistant threads.
   * @param lastDayTimestamp The end date of the range (in timestamp format) to consider for counting assistant threads.
   * @return The number of distinct users who participated in assistant threads for the given site and date range.
   */
  @Query(value = "SELECT COUNT(DISTINCT userId) FROM assistant_threads WHERE versionId IN ?1 "
      + "AND day >= ?2 AND day <= ?3", nativeQuery = true)
  Long countUniqueUsersBySiteAndDateInterval(List<Integer> versionIds, long firstDayTimestamp, long lastDayTimestamp);
  
  /**
   * Retrieve all assistant threads that have the versions specified
   * @param versionIds. The Versions that we search for. 
   * @return A list with all the AssistantThreads that have this version
   */
  List<AssistantThread> findAllByVersionIn(List<Version>versionIds);

  /** 
   * Retrieve statistics about the assistant threads in the organization's sites for a certain time interval 
   * @param siteIds The list of Ids of the sites that belong to the organization
   * @param firstDayTimestamp The timestamp for the first day of the time interval
   * @param lastDayTimestamp The timestamp for the last day of the time interval
   * @return Statistics about the assistant threads in the organization's sites for a certain time interval
   * The statistics contain:
   * <ul>
   *  <li>The number of assistant threads that are in the selected sites and time interval</li>
   *  <li>The average number of AI replies that each thread has</li>
   *  <li>The number of AI replies that the threads have</li>
   *  <li>The average number of User replies that each thread has</li>
   *  <li>The number of threads that had any type of error replies</li>
   *  <li>The number of tokens that all threads used in total</li>
   *  <li>The average number of tokens that each thread use</li>
   *  <li>The average number of threads that each user generated</li>
   *  <li>The number of users that created assistant threads</li>
   *  <li>How many AI replies were rated as not useful by the users</li>
   *  <li>How many AI replies were rated as useful by the users</li>
   *  <li>How many AI replies were flagged as inaccurate by the users</li>
   * </ul> 
   */
  @Query(value = "SELECT  s.name as site, "
      + "COUNT(DISTINCT a.threadId) AS assistantThreadsNo,  "
      + "SUM(a.assistantRepliesNo) AS assistantRepliesNo, "
      + "SUM(a.assistantRepliesNo) / COUNT(DISTINCT a.threadId) AS assistantRepliesAverage, "
      + "SUM(a.userRepliesNo) / COUNT(DISTINCT a.threadId) AS userRepliesAverage, "
      + "COUNT(DISTINCT CASE WHEN a.errorRepliesNo != 0 THEN a.threadId END) AS threadsWithErrors,  "
      + "SUM(a.noOfTokens) AS totalTokens, "
      + "SUM(a.noOfTokens) / COUNT(DISTINCT a.threadId) AS totalTokensAverage, "
      + "COUNT(DISTINCT a.threadId) / COUNT(DISTINCT a.userId) AS threadsPerUser, "
      + "COUNT(DISTINCT a.userId) AS assistantUsersNo, "
      + "SUM(COALESCE(mr.notUsefulRepliesNo, 0)) AS notUsefulRepliesNo, "
      + "SUM(COALESCE(mr.usefulRepliesNo, 0)) AS usefulRepliesNo, "
      + "SUM(COALESCE(mr.inaccurateRepliesNo, 0)) AS inaccurateRepliesNo "
      + "FROM  assistant_threads a "
      + "LEFT JOIN versions v ON a.versionId = v.versionId "
      + "LEFT JOIN sites s ON v.siteId = s.siteId "
      + "LEFT JOIN (SELECT am.threadId, "
      + "SUM(CASE WHEN m.rating = 'DISLIKE' THEN 1 ELSE 0 END) AS notUsefulRepliesNo, "
      + "SUM(CASE WHEN m.rating = 'LIKE' THEN 1 ELSE 0 END) AS usefulRepliesNo, "
      + "SUM(CASE WHEN m.invalidated = true THEN 1 ELSE 0 END) AS inaccurateRepliesNo "
      + "FROM assistant_thread_all_messages am "
      + "LEFT JOIN assistant_thread_ai_messages m ON am.id = m.id "
      + "GROUP BY am.threadId) mr ON a.threadId = mr.threadId "
      + "WHERE s.siteId IN(?1) "
      + "AND a.day BETWEEN ?2 AND ?3 "
      + "GROUP BY s.siteId "
      + "ORDER BY s.siteId", nativeQuery = true)
  List<AssistantThreadsStatisticsForSite> getOrganizationAssistantThreadsStatistics(List<Integer> siteIds, long firstDayTimestamp,  long lastDayTimestamp);
  
  /**
   * Count the AI threads that exists in each site.
   * @param siteIds the list of the site ids for which we want to retrieve the values.
   * @param organizationId the organization id.
   * @return the list of SiteAiThreadsCount objects, each containing the site id and the number of threads for that site.
   */
  @Query(value = "SELECT s.siteId, COUNT(a.threadId) AS aiThreadsCount "
      + "FROM sites s "
      + "LEFT JOIN versions v ON s.siteId = v.siteId "
      + "LEFT JOIN assistant_threads a ON v.versionId = a.versionId "
      + "WHERE s.siteId IN :siteIds AND s.organizationId = :organizationId "
      + "GROUP BY s.siteId", nativeQuery = true)
  List<SiteAiThreadsCount> findSiteAiThreadsCount(@Param("siteIds") List<Integer> siteIds, @Param("organizationId") int organizationId);

  /**
   * Gives the per-version figures for one site on a single day. Returns null when the site has
   * no threads that day. Messages are summed per thread before joining, so each thread row appears
   * once; threads and users are counted with DISTINCT. Rating sums add one per AI message, and non-AI
   * messages add zero through the LEFT JOIN.
   */
  @Query(value = "SELECT " +
          "s.name as site, " +
          "COUNT(DISTINCT a.threadId) AS assistantThreadsNo, " +
          "SUM(a.assistantRepliesNo) / COUNT(DISTINCT a.threadId) AS assistantRepliesAverage, " +
          "SUM(a.userRepliesNo) / COUNT(DISTINCT a.threadId) AS userRepliesAverage, " +
          "COUNT(DISTINCT CASE WHEN a.errorRepliesNo != 0 THEN a.threadId END) AS threadsWithErrors, " +
          "SUM(a.noOfTokens) AS totalTokens, " +
          "SUM(a.noOfTokens) / COUNT(DISTINCT a.threadId) AS totalTokensAverage, " +
          "COUNT(DISTINCT a.threadId) / COUNT(DISTINCT a.userId) AS threadsPerUser, " +
          "COUNT(DISTINCT a.userId) AS assistantUsersNo, " +
          "SUM(mr.notUsefulRepliesNo) AS notUsefulRepliesNo, " +
          "SUM(mr.usefulRepliesNo) AS usefulRepliesNo, " +
          "SUM(mr.inaccurateRepliesNo) AS inaccurateRepliesNo " +
          "FROM assistant_threads a " +
          "JOIN versions v ON a.versionId = v.versionId " +
          "JOIN sites s ON v.siteId = s.siteId " +
          "JOIN (SELECT am.threadId, " +
          "SUM(CASE WHEN m.rating = 'DISLIKE' THEN 1 ELSE 0 END) AS notUsefulRepliesNo, " +
          "SUM(CASE WHEN m.rating = 'LIKE' THEN 1 ELSE 0 END) AS usefulRepliesNo, " +
          "SUM(CASE WHEN m.invalidated = true THEN 1 ELSE 0 END) AS inaccurateRepliesNo " +
          "FROM assistant_thread_all_messages am " +
          "LEFT JOIN assistant_thread_ai_messages m ON m.id = am.id " +
          "GROUP BY am.threadId) mr ON mr.threadId = a.threadId " +
          "WHERE s.siteId = ?1 AND a.day = ?2 " +
          "GROUP BY s.siteId, s.name " +
          "ORDER BY s.siteId", 
    nativeQuery = true)
  AssistantThreadsStatisticsForSite getAssistantThreadsStatisticsBySiteAndDay(Integer siteId, long day);
}
