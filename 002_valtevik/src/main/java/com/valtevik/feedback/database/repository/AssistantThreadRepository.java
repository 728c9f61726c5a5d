/*
 * Holds assistant thread lookups and the native queries behind assistant usage statistics. Thread
 * counts, user counts and full statistics are computed per version or per site over an inclusive
 * range of day numbers, or for one site on one day. The statistics queries first total each
 * thread's DISLIKE, LIKE and invalidated AI messages in a subquery over all messages left-joined
 * to AI messages, then join those totals to the threads so each thread stays one row before
 * grouping. Results map to projection types by column alias.
 */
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

/**
 * In every statistics query the averages divide a sum or count by COUNT(DISTINCT a.threadId): 7
 * assistant replies over 3 threads gives 7/3, and 5 threads by 2 users gives threadsPerUser 5/2,
 * with the precision set by how the database divides those column types. The per-version and
 * per-site-per-day queries inner-join the rating totals, so a thread with no row in
 * assistant_thread_all_messages is left out of them; the organization query left-joins and wraps
 * the rating sums in COALESCE, so such a thread still counts, with zero ratings.
 */
@Repository
public interface AssistantThreadRepository extends CrudRepository<AssistantThread, Integer> {

	/**
	 * Returns an empty Optional when no thread has this threadId.
	 */
	Optional<AssistantThread> findByThreadId(Integer threadId);
	
	List<AssistantThread> findAllByUserId(Integer userId);
	
	/**
	 * Select the assistant threads statistics for a given list of versions and for a time interval
	 * 
	 * @param versionIds   the ids of the versions
	 * @param fromDay      the first day of the interval
	 * @param toDay        the last day of the interval
	 * @return the statistics for each version
	 */
	@Query(value = "SELECT " +
	        "v.version, " +
	        "COUNT(DISTINCT a.threadId) AS assistantThreadsNo, " +
	        "SUM(a.assistantRepliesNo) / COUNT(DISTINCT a.threadId) AS assistantRepliesAverage, " +
	        "SUM(a.userRepliesNo) / COUNT(DISTINCT a.threadId) AS userRepliesAverage, " +
	        "COUNT(DISTINCT CASE WHEN a.errorRepliesNo != 0 THEN a.threadId END) AS threadsWithErrors, " +
	        "SUM(a.noOfTokens) AS totalTokens, " +
	        "SUM(a.noOfTokens) / COUNT(DISTINCT a.threadId) AS totalTokensAverage, " +
	        "COUNT(DISTINCT a.threadId) / COUNT(DISTINCT a.userId) AS threadsPerUser, " +
	        "COUNT(DISTINCT a.userId) AS assistantUsersNo, " +
	        "SUM(r.notUsefulRepliesNo) AS notUsefulRepliesNo, " +
	        "SUM(r.usefulRepliesNo) AS usefulRepliesNo, " +
	        "SUM(r.inaccurateRepliesNo) AS inaccurateRepliesNo " +
	        "FROM assistant_threads a " +
	        "JOIN versions v ON a.versionId = v.versionId " +
	        "JOIN (SELECT am.threadId, " +
	        "SUM(CASE WHEN m.rating = 'DISLIKE' THEN 1 ELSE 0 END) AS notUsefulRepliesNo, " +
	        "SUM(CASE WHEN m.rating = 'LIKE' THEN 1 ELSE 0 END) AS usefulRepliesNo, " +
	        "SUM(CASE WHEN m.invalidated = true THEN 1 ELSE 0 END) AS inaccurateRepliesNo " +
	        "FROM assistant_thread_all_messages am " +
	        "LEFT JOIN assistant_thread_ai_messages m ON m.id = am.id " +
	        "GROUP BY am.threadId) r ON r.threadId = a.threadId " +
	        "WHERE a.versionId IN (?1) AND a.day BETWEEN ?2 AND ?3 " +
	        "GROUP BY v.versionId " +
	        "ORDER BY v.versionId", 
	  nativeQuery = true)
	List<AssistantThreadsStatistics>getAssistantThreadsStatistics(List<Integer> versionIds, long fromDay, long toDay);

	
	/**
	 * Gives the per-version figures for one site on a single day. Returns null when the site has
	 * no threads that day. Message ratings are totalled per thread before the join, so each thread
	 * gives one row. Rating sums add one per AI message, and non-AI messages add zero through the
	 * LEFT JOIN.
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
	        "SUM(r.notUsefulRepliesNo) AS notUsefulRepliesNo, " +
	        "SUM(r.usefulRepliesNo) AS usefulRepliesNo, " +
	        "SUM(r.inaccurateRepliesNo) AS inaccurateRepliesNo " +
	        "FROM assistant_threads a " +
	        "JOIN versions v ON a.versionId = v.versionId " +
	        "JOIN sites s ON v.siteId = s.siteId " +
	        "JOIN (SELECT am.threadId, " +
	        "SUM(CASE WHEN m.rating = 'DISLIKE' THEN 1 ELSE 0 END) AS notUsefulRepliesNo, " +
	        "SUM(CASE WHEN m.rating = 'LIKE' THEN 1 ELSE 0 END) AS usefulRepliesNo, " +
	        "SUM(CASE WHEN m.invalidated = true THEN 1 ELSE 0 END) AS inaccurateRepliesNo " +
	        "FROM assistant_thread_all_messages am " +
	        "LEFT JOIN assistant_thread_ai_messages m ON m.id = am.id " +
	        "GROUP BY am.threadId) r ON r.threadId = a.threadId " +
	        "WHERE s.siteId = ?1 AND a.day = ?2 " +
	        "GROUP BY s.siteId, s.name " +
	        "ORDER BY s.siteId", 
	  nativeQuery = true)
	AssistantThreadsStatisticsForSite getAssistantThreadsStatisticsBySiteAndDay(Integer siteId, long day);
	
	
	/**
	 * Returns one row per version that has threads in the range; versions without any are absent
	 * rather than zero, so callers must default missing ids. Days are inclusive: 10 to 12 covers
	 * 10, 11 and 12.
	 */
	@Query(value = "SELECT versionId, COUNT(DISTINCT threadId) as assistantThreadsCount " +
	        "FROM assistant_threads " + 
	        "WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3 " +
	        "GROUP BY versionId", nativeQuery = true)
	List<AssistantThreadsCountByVersion> findEachVersionAssistantThreadsCountFor(List<Integer> versionIds, long fromDay, long toDay);
	
	/**
	 * Counts thread rows for the given versions in the inclusive day range; as an ungrouped COUNT
	 * it returns 0, not null, when nothing matches.
	 */
	@Query(value = "SELECT COUNT(*) FROM assistant_threads " +
	        "WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3", 
	        nativeQuery = true)
	Long countByOwnerAndVersionsAndDateInterval(List<Integer> versionIds, long fromDay, long toDay);

	/**
	 * A derived delete loads the version's threads and removes each one, so it needs an active
	 * transaction.
	 */
	void deleteAllByVersion(Version version);
	
	/**
	 * Distinct users are counted within each version, so a user with threads in two versions
	 * counts once in each row.
	 */
	@Query(value = "SELECT versionId, COUNT(DISTINCT userId) as assistantThreadsUsersCount " +
      "FROM assistant_threads " + 
      "WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3 " +
      "GROUP BY versionId", nativeQuery = true)
	List<AssistantThreadsUsersCountByVersion> findEachVersionAssistantThreadsUsersCountFor(List<Integer> versionIds, long fromDay, long toDay);

	/**
	 * Counts distinct users across all given versions together, so it can be lower than the sum of
	 * the per-version counts: a user with threads in versions 1 and 2 adds 1 here but 1 + 1 there.
	 */
	@Query(value = "SELECT COUNT(DISTINCT userId) FROM assistant_threads " +
      "WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3", 
      nativeQuery = true)
  Long countUniqueUsersBySiteAndDateInterval(List<Integer> versionIds, long fromDay, long toDay);

  /**
   * Derived IN query over version entities.
   */
  List<AssistantThread> findAllByVersionIn(List<Version> versions);

  /**
   *   Select the assistant threads statistics for a given list of sites and for a time interval
   * 
   * @param siteIds      the ids of the sites
   * @param fromDay      the first day of the interval
   * @param toDay        the last day of the interval
   * @return the statistics for each site
   */
  @Query(
    value = "SELECT " +
    " s.name as site, " +
    "COUNT(DISTINCT a.threadId) AS assistantThreadsNo, " +
    " SUM(a.assistantRepliesNo) AS assistantRepliesNo, " +      
    "SUM(a.assistantRepliesNo) / COUNT(DISTINCT a.threadId) AS assistantRepliesAverage, " +
    "SUM(a.userRepliesNo) / COUNT(DISTINCT a.threadId) AS userRepliesAverage, " +
    "COUNT(DISTINCT CASE WHEN a.errorRepliesNo != 0 THEN a.threadId END) AS threadsWithErrors, " +
    " SUM(a.noOfTokens) AS totalTokens, " +
    "SUM(a.noOfTokens) / COUNT(DISTINCT a.threadId) AS totalTokensAverage, " +
    "COUNT(DISTINCT a.threadId) / COUNT(DISTINCT a.userId) AS threadsPerUser, " +
    "COUNT(DISTINCT a.userId) AS assistantUsersNo, " +
    "SUM(COALESCE(r.notUsefulRepliesNo, 0)) AS notUsefulRepliesNo, " +
    "SUM(COALESCE(r.usefulRepliesNo, 0)) AS usefulRepliesNo, " +
    "SUM(COALESCE(r.inaccurateRepliesNo, 0)) AS inaccurateRepliesNo " +
    "FROM " +
    " assistant_threads a " +
    "LEFT JOIN versions v ON a.versionId = v.versionId " +
    "LEFT JOIN sites s ON v.siteId = s.siteId " +
    "LEFT JOIN (SELECT am.threadId, " +
    "SUM(CASE WHEN m.rating = 'DISLIKE' THEN 1 ELSE 0 END) AS notUsefulRepliesNo, " +
    "SUM(CASE WHEN m.rating = 'LIKE' THEN 1 ELSE 0 END) AS usefulRepliesNo, " +
    "SUM(CASE WHEN m.invalidated = true THEN 1 ELSE 0 END) AS inaccurateRepliesNo " +
    "FROM assistant_thread_all_messages am " +
    "LEFT JOIN assistant_thread_ai_messages m ON am.id = m.id " +
    "GROUP BY am.threadId) r ON a.threadId = r.threadId " +
    " WHERE " +
    "s.siteId IN(?1) AND a.day BETWEEN ?2 AND ?3 " +
    "GROUP BY " +
    "s.siteId " +
    "ORDER BY " +
    "s.siteId", 
    nativeQuery = true
  )
  List<AssistantThreadsStatisticsForSite> getOrganizationAssistantThreadsStatistics(
      List<Integer> siteIds, long fromDay, long toDay);
  
  /**
   * Counts each site's threads over all days; the left joins keep a site with no versions or
   * threads, and COUNT(a.threadId) skips the null thread ids, giving 0. Only ids in siteIds that
   * belong to organizationId come back.
   */
  @Query(value = "SELECT s.siteId, COUNT(a.threadId) AS aiThreadsCount " +
      "FROM sites s " +
      "LEFT JOIN versions v ON s.siteId = v.siteId " +
      "LEFT JOIN assistant_threads a ON v.versionId = a.versionId " +
      "WHERE s.siteId IN :siteIds AND s.organizationId = :organizationId " +
      "GROUP BY s.siteId", nativeQuery = true)
  List<SiteAiThreadsCount> findSiteAiThreadsCount(@Param("siteIds") List<Integer> siteIds,
      @Param("organizationId") int organizationId);
}
