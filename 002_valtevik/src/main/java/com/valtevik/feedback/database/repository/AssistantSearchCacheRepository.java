/*
 * Stores cached assistant search responses and keeps the cache bounded. Lookups return the newest
 * entry for a version and query text, a version's stale entries are deleted after it is reindexed,
 * and size control counts entries, fetches the oldest ids by response time and deletes those ids.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AssistantSearchCache;
import com.valtevik.feedback.database.entities.Version;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AssistantSearchCacheRepository extends CrudRepository<AssistantSearchCache, Integer> {

  /**
   * Several entries for the same version and query resolve to the highest id; the method returns
   * null when nothing matches.
   */
  @Query(value =
      "SELECT * FROM assistant_search_cache\n" +
          "WHERE versionId = :versionId\n" +
          "  AND searchQuery = :searchQuery\n" +
          "ORDER BY id DESC\n" +
          "LIMIT 1\n",
      nativeQuery = true)
  AssistantSearchCache findTopByVersionAndSearchQueryOrderByIdDesc(
      @Param("versionId") Integer versionId,
      @Param("searchQuery") String searchQuery
  );



  @Modifying
  @Query("DELETE FROM assistant_search_cache c WHERE c.version = :version AND c.responseTimestamp < :lastIndexedDate")
  void deleteAllByVersionAndResponseTimestampLessThan(@Param("version") Version version, @Param("lastIndexedDate") long lastIndexedDate);

  // Stuff regarding search cache size control

  @Query("SELECT COUNT(c) FROM assistant_search_cache c")
  long countAllCacheEntries();

  /**
   * Only the Pageable's size and offset shape the result, so PageRequest.of(0, 50) yields the 50
   * ids with the oldest response timestamps.
   */
  @Query(value = "SELECT id FROM assistant_search_cache\n" +
      "ORDER BY responseTimestamp ASC\n",
      nativeQuery = true
  )
  List<Integer> findOldestCacheEntryIds(Pageable pageable);

  @Modifying
  @Query("DELETE FROM assistant_search_cache c WHERE c.id IN :ids")
  void deleteByIds(@Param("ids") List<Integer> ids);

  AssistantSearchCache findByVersionAndChatbotId(Version version, String chatbotId);
}
