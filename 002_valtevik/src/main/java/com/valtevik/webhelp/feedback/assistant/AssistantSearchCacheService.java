package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.AssistantSearchCache;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.AssistantSearchCacheRepository;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AssistantSearchCacheService {

	private static final Logger logger = LoggerFactory.getLogger(AssistantSearchCacheService.class);

	private static final long MAX_CACHE_ENTRIES = 50_000;

	private static final int CLEANUP_MARGIN = 5_000;

	@Autowired
	private AssistantSearchCacheRepository cacheRepository;

	/**
	 * Save the AI Assistant response for the given chatbot ID and search query.
	 *
	 * @param version     The version.
	 * @param chatbotId   The chatbot ID.
	 * @param searchQuery The search query.
	 * @param response    AI response.
	 */
	@Transactional
	public void cacheResponse(final Version version, final String chatbotId, final String searchQuery, final String response) {
		try {
			long responseTimestamp = DateUtils.currentTimeMillis();

			AssistantSearchCache cache = new AssistantSearchCache();
			cache.setVersion(version);
			cache.setChatbotId(chatbotId);
			cache.setSearchQuery(searchQuery.toLowerCase());
			cache.setResponse(response);
			cache.setResponseTimestamp(responseTimestamp);

			cacheRepository.save(cache);

			enforceCacheLimit();
		} catch (Exception e) {
			logger.error("Failed to cache assistant response", e);
		}
	}

	/**
	 * Try to retrieve a cached response for the given search query.
	 *
	 * @param version     The version.
	 * @param searchQuery The search query.
	 */
	public AssistantSearchCache findLatestCache(final Version version, final String searchQuery) {
		return cacheRepository.findTopByVersionAndSearchQueryOrderByIdDesc(version.getVersionId(), searchQuery.toLowerCase());
		
	}

	/**
	 * Remove all cache entries from the specified version that were created before
	 * the given timestamp.
	 * 
	 * @param version         The version
	 * @param installDateFrom The timestamp used as threshold. All cache entries with
	 *                        {@code responseTimestamp < installDateFrom} will be
	 *                        deleted.
	 */
	@Transactional
	public void deleteVersionCache(final Version version, long installDateFrom) {
		try {
			cacheRepository.deleteAllByVersionAndResponseTimestampLessThan(version, installDateFrom);
		} catch (Exception e) {
			logger.error("Failed to remove cache for version: " + version.getVersionId(), e);
		}
	}

	/**
	 * Ensure the cache does not exceed its maximum allowed capacity by removing the
	 * oldest entries when the limit is exceeded.
	 * 
	 * <p>This method checks whether the total number of cache entries exceeds the
	 * maximum supported {@code MAX_CACHE_ENTRIES}. If so, the oldest entries
	 * are removed, ensuring enough space remains for future caching.</p>
	 */
	@Transactional
	private void enforceCacheLimit() {
		try {
			
			long countAllCacheEntries = cacheRepository.countAllCacheEntries();
			
			if (countAllCacheEntries > MAX_CACHE_ENTRIES) {
				
				if (logger.isDebugEnabled()) {
					logger.debug("Cache limit exceeded. Total entries: {}, deleting {} oldest entries", countAllCacheEntries, countAllCacheEntries - MAX_CACHE_ENTRIES + CLEANUP_MARGIN);
				}
				
				// Calculate how many entries to delete: all excess + cleanup margin
				long entriesToDelete = countAllCacheEntries - MAX_CACHE_ENTRIES + CLEANUP_MARGIN;
					
				// Find the IDs of the oldest entries to delete using pageable
				List<Integer> oldestIds = cacheRepository.findOldestCacheEntryIds(
					PageRequest.of(0, (int) entriesToDelete)
				);
				
				if (!oldestIds.isEmpty()) {
					// Batch delete by IDs
					cacheRepository.deleteByIds(oldestIds);
					
					if (logger.isInfoEnabled()) {
						logger.info("Deleted {} oldest cache entries to maintain limit of {}", 
							oldestIds.size(), MAX_CACHE_ENTRIES);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Failed to manage cache size", e);
		}
	}

	/**
	 * Check if the cached response is fresh enough based on the expiration
	 * threshold.
	 * 
	 * @param cache            The cache entry to verify.
	 * @param expirationCutoff The earliest timestamp that still qualifies as fresh.
	 * @return {@code true} if the cache is still fresh; {@code false} if it is
	 *         expired.
	 */
	public boolean isFresh(final AssistantSearchCache cache, final long expirationCutoff) {
		return cache != null && cache.getResponseTimestamp() > expirationCutoff;
	}

	/**
	 * Retrieve the assistant response cached for a chatbot in a version.
	 * 
	 * @param version   The version.
	 * @param chatbotId The chatbot ID.
	 * @return The cached response or {@code null} if there is none.
	 */
	public AssistantSearchCache findCacheByChatbotId(final Version version, String chatbotId) {
		return cacheRepository.findByVersionAndChatbotId(version, chatbotId);
	}

}
