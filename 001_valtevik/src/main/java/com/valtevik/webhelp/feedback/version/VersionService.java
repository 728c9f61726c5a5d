package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.VersionRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.comment.CommentService;
import com.valtevik.webhelp.feedback.site.AssistantSearchService;
import com.valtevik.webhelp.feedback.version.baseurl.BaseUrlService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction, so a runtime exception partway through purgeVersion
 * or updateVersion rolls back the earlier steps.
 */
@Service
@Transactional
public class VersionService {

	@Autowired
	private VersionRepository versionRepository;

	@Autowired
	private CommentService commentService;

	@Autowired
	private BaseUrlService baseUrlFactory;

	@Autowired
	private PageViewStatisticsService analyticsService;

	@Autowired
	private SitePageService sitePageService;

	@Autowired
	private AssistantSearchService pageService;

	@Autowired
	private AssistantThreadService assistantService;
	
	/**
	 * Check if the {@link Version} with the given name exists already for the same
	 * {@link Site}
	 * 
	 * @param version     The {@link Version} to check.
	 * @param versionName the version name to check.
	 * @return true if there is a duplicate version.
	 */
	public boolean isDuplicateVersion(Version version, String versionName) {
		boolean isDuplicate = false;
		Optional<Version> existingVersion = versionRepository.findBySiteAndVersionAndNotDeleted(version.getSite(),
				versionName);

		// A match that is flagged deleted is not a duplicate. Neither is a match with the same ID
		// as the given version, so keeping a name on rename passes. A version with a null ID
		// conflicts with any match.
		if (existingVersion.isPresent()) {
			if (!existingVersion.get().getIsDeleted()) {
				if (version.getVersionId() != null && version.getVersionId().equals(existingVersion.get().getVersionId())) {
					isDuplicate = false;
				} else {
					isDuplicate = true;
				}
			}
		}
		return isDuplicate;
	}

	/**
	 * Finds the {@link Version} with the given name for the given {@link Site}
	 * 
	 * @param site        The {@link Site} to search the {@link Version} for.
	 * @param versionName The name of the {@link Version} to search for.
	 * @return the found {@link Version}
	 * @throws EntityNotFoundException When the {@link Version} is not found for the
	 *                                 given {@link Site}.
	 */
	public Version findVersion(Site site, String versionName) {
		return versionRepository.findBySiteAndVersionAndNotDeleted(site, versionName)
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.VERSION_NOT_FOUND));
	}

	/**
	 * Find a version by the given ID.
	 * 
	 * @param versionId The ID identifying the version.
	 * @return the found {@link Version}.
	 * @throws EntityNotFoundException When the {@link Version} is not found for the
	 *                                 given ID.
	 */
	public Version findVersionById(Integer versionId) {
		return versionRepository.findById(versionId)
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.VERSION_NOT_FOUND));
	}

	/**
	 * Check if the version with the given ID is assigned to the given {@link Site}
	 * 
	 * @param site      The {@link Site} to search for.
	 * @param versionId The ID of the version.
	 * @return true if the {@link Version} is assigned to the given {@link Site}
	 */
	public boolean existsVersionForSite(Site site, Integer versionId) {
		return versionRepository.existsBySiteAndVersionId(site, versionId);
	}

	/**
	 * Returns the number of comments placed on the given version.
	 * 
	 * @param version The version to search in.
	 */
	public Integer generateVersionId(Version version) {
		return commentService.countCommentsForVersion(version);
	}

	/**
	 * Returns the number of comments with the "new" state for the given version.
	 * 
	 * @param version The version to search in.
	 */
	public Integer generateNewVersionId(Version version) {
		return commentService.countCommentsForVersionAndState(version, "new");
	}

	/**
	 * Marks a version as "deleted" with the given ID.
	 * 
	 * @param versionId The ID identifying the version.
	 * 
	 * @throws EntityNotFoundException When the {@link Version} is not found for the
	 *                                 given ID.
	 */
	public Version deleteVersion(Integer versionId) {
		// Soft delete: comments are removed, but the row, its pages, analytics and assistant
		// threads stay; purgeVersion removes those.
		Version version = findVersionById(versionId);
		commentService.deleteCommentsForVersion(version);
		version.setIsDeleted(true);

		return versionRepository.save(version);
	}

	/**
	 * Permanently deletes a version with the given ID.
	 * 
	 * @param versionId The ID identifying the version.
	 * 
	 * @throws EntityNotFoundException When the {@link Version} is not found for the
	 *                                 given ID.
	 */
	public Version purgeVersion(Integer versionId) {
		// Order matters. The page list is read before the pages are deleted, because the analytics
		// and search-entry deletions need it. The version row goes last, after its comments, pages
		// and threads.
		Version version = findVersionById(versionId);

		// Step 1: Delete the analytics data of the version's pages.
		List<SitePage> sitePages = sitePageService.findPagesByVersion(version);
		analyticsService.deletePageData(sitePages);

		// Step 2: Delete the comments of the version.
		commentService.deleteCommentsForVersion(version);

		// Step 3: Delete the pages of the version.
		List<Integer> sitePageIds = new ArrayList<>();
		for (SitePage sitePage : sitePages) {
			sitePageIds.add(sitePage.getId());
		}
		// Search entries are removed by page ID while the IDs are still known, before the pages
		// themselves go. An empty list is passed when the version has no pages.
		pageService.deleteByPageIds(sitePageIds);
		sitePageService.deletePagesByVersion(version);

		// Step 4: Delete the assistant threads of the version.
		assistantService.deleteThreadsForVersion(version);

		// Delete the version itself.
		versionRepository.delete(version);

		// The returned entity no longer exists in the repository.
		return version;
	}

	public Version updateVersion(Version version, String defaultBaseUrl) {
		Version storedVersion = findVersionById(version.getVersionId());

		// The stored entity is passed so that its own ID is excluded from the duplicate check.
		if (isDuplicateVersion(storedVersion, version.getVersion())) {
			InputValidationError fe = new InputValidationError("version",
					ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageID(),
					ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageContent(), "Duplicate", null,
					version.getVersion());
			throw new InputValidationException(fe);
		}
			

		// Fields not copied here, such as the site, the deleted flag and the text search language,
		// keep their stored values.
		storedVersion.setVersion(version.getVersion());
		storedVersion.setInstallDate(version.getInstallDate());
		storedVersion.setOlderVersions(version.getOlderVersions());
		storedVersion.setAllVersions(version.getAllVersions());
		storedVersion.setMinVisibleVersion(version.getMinVisibleVersion());
		storedVersion.setTextSearchEnabled(version.isTextSearchEnabled());
		storedVersion.setSemanticSearchEnabled(version.isSemanticSearchEnabled());
		storedVersion.setFeedbackComponentInstallationDebugModeEnabled(version.isFeedbackComponentInstallationDebugModeEnabled());
		storedVersion.setChatBotEnabled(version.isChatBotEnabled());
		storedVersion.setSearchSummaryEnabled(version.isSearchSummaryEnabled());
		storedVersion.setChatBotDebugModeEnabled(version.isChatBotDebugModeEnabled());

		List<BaseUrl> updatedBaseURLs = baseUrlFactory.saveBaseUrls(storedVersion, version.getBaseURLs(), defaultBaseUrl);
		// The entity's own base URL list is emptied and refilled in place rather than replaced by
		// a new list.
		storedVersion.getBaseURLs().clear();
		storedVersion.getBaseURLs().addAll(updatedBaseURLs);
		storedVersion = versionRepository.save(storedVersion);
		return storedVersion;
	}

	/**
	 * Updates a version.
	 * 
	 * @param version The version to save.
	 * 
	 * @return the saved version.
	 */
	public Version saveVersion(Version version) {
		// No duplicate or field checks are made here.
		return versionRepository.save(version);
	}

	/**
	 * Creates a new version. Throws InputValidationException if a version with the
	 * same name exists for the site and BadRequestException if the version name or
	 * the base URLs are missing.
	 */
	public Version createVersion(Version version) {
		// The duplicate check runs before the missing-name check, so a null or empty name reaches
		// the repository query first.
		if (isDuplicateVersion(version, version.getVersion())) {
			InputValidationError fe = new InputValidationError("version",
					ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageID(),
					ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageContent(), "Duplicate", null,
					version.getVersion());
			throw new InputValidationException(fe);
			
		}
		if (version.getVersion() == null || version.getVersion().isEmpty() || version.getBaseURLs() == null
				|| version.getBaseURLs().isEmpty()) {
			// A missing name is reported even when the base URLs are missing too.
			if (version.getVersion() == null || version.getVersion().isEmpty()) {
				throw new BadRequestException(ApiErrorMessage.DEPLOYMENT_MISSING_VERSION_VALUE);
			} else
				if (version.getBaseURLs() == null || version.getBaseURLs().isEmpty()) {
					throw new BadRequestException(ApiErrorMessage.DEPLOYMENT_MISSING_BASE_URL_VALUE);
				}
		}
		return versionRepository.save(version);
	}

	public boolean existsVersionById(Integer versionId) {
		return versionRepository.existsById(versionId);
	}

	

}
