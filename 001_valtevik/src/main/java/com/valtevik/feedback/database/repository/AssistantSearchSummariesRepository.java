package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AssistantSearchSummary;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatistics;
import com.valtevik.feedback.database.entities.custom.AssistantSearchSummariesStatisticsForSite;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository for {@link AssistantSearchSummary} objects.
 */
@Repository
public interface AssistantSearchSummariesRepository extends CrudRepository<AssistantSearchSummary, Integer> {
  /**
   * Returns null when nothing matches; more than one matching row raises an exception.
   */
  AssistantSearchSummary findByChatbotId(@Param("chatbotId") String chatbotId);

   
  /**
   * Per-version totals for days from ?2 to ?3, with both ends included. A summary counts as having
   * a result only when error and invalidated are both false; a NULL in either is not counted,
   * because IS FALSE is false for NULL. Versions with no summaries in the range produce no row.
   * The average is the token sum divided by the row count, e.g. 300 tokens over 4 summaries gives
   * 75.
   */
  @Query(value = 
      "SELECT v.version, " +
      "COUNT(a.id) AS assistantSearchSummariesNo, " + 
      " SUM(CASE WHEN a.error IS FALSE AND a.invalidated IS FALSE THEN 1 ELSE 0 END) AS searchSummariesWithResult, " +
      "COUNT(CASE WHEN a.continuedInChat IS TRUE THEN 1 END) AS searchSummariesContinuedInChat, " + 
      "SUM(a.noOfTokens) AS totalTokens, " + 
      "SUM(a.noOfTokens) / COUNT(a.id) AS totalTokensAverage " + 
      "FROM assistant_search_summaries a " + 
      "JOIN versions v ON a.versionId = v.versionId " + 
      "WHERE a.versionId IN (?1) AND a.day BETWEEN ?2 AND ?3 " + 
      "GROUP BY v.versionId, v.version " + 
      "ORDER BY v.versionId", 
      nativeQuery = true
  )
  List<AssistantSearchSummariesStatistics> getAssistantSearchSummariesStatistics(List<Integer> versionIds, long start_date, long end_date);
  
  /**
   * Get search summaries count by version ids.
   * @param versionIds The version ids list.
   * @param start_date Start date
   * @param end_date End date
   * @return List with search summaries count by version.
   */
  @Query(value = "SELECT versionId, COUNT(*) as assistantSearchSummariesCount FROM assistant_search_summaries WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3 GROUP BY versionId", nativeQuery = true)
  List<AssistantSearchSummariesCountByVersion> findEachVersionAssistantSearchSummariesCountFor(List<Integer> versionIds, long start_date, long end_date);
  
  /**
   * Get search summaries count by version ids.
   * @param versionIds The version ids list.
   * @param start_date Start date
   * @param end_date End date
   * @return  search summaries count for the versions.
   */
  @Query(
      value = "SELECT COUNT(*) FROM assistant_search_summaries WHERE versionId IN ?1 AND day >= ?2 AND day <= ?3",
      nativeQuery = true)
  Long countByVersionsAndDateInterval(List<Integer> versionIds, long start_date, long end_date);
  
  /**
   * Delete search summaries details by version
   * @param version The version.
   */
  public void deleteAllByVersion(Version version);
  
  /**
   * Same statistics, but grouped per site across all of its versions and filtered by site id
   * rather than version id. Sites with no summaries in the range produce no row. The range is
   * inclusive at both ends.
   */
  @Query(value = 
      "SELECT  s.name as site, " +
      "COUNT(a.id) AS assistantSearchSummariesNo, " + 
      " SUM(CASE WHEN a.error IS FALSE AND a.invalidated IS FALSE THEN 1 ELSE 0 END) AS searchSummariesWithResult, " +
      "COUNT(CASE WHEN a.continuedInChat IS TRUE THEN 1 END) AS searchSummariesContinuedInChat, " + 
      "SUM(a.noOfTokens) AS totalTokens, " + 
      "SUM(a.noOfTokens) / COUNT(a.id) AS totalTokensAverage " + 
      "FROM assistant_search_summaries a " + 
      "JOIN versions v ON a.versionId = v.versionId " + 
      "JOIN  sites s ON v.siteId = s.siteId  "+ 
      "WHERE s.siteId IN (?1) AND a.day BETWEEN ?2 AND ?3 " + 
      "GROUP BY s.siteId " + 
      "ORDER BY s.siteId", 
      nativeQuery = true
  )
  List<AssistantSearchSummariesStatisticsForSite> getOrganizationAssistantSearchSummariesStatistics(List<Integer> siteIds, long start, long end);
}
