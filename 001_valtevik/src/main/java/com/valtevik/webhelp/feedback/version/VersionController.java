package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.PageViewsByVersion;
import com.valtevik.feedback.migration.data.VersionComparator;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.analytics.VersionStatisticsOptionDTO;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.TextSearchNotAvailableException;
import com.valtevik.webhelp.feedback.events.EventDispatcher;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.event.VersionEvent;
import com.valtevik.webhelp.feedback.event.VersionMessageEvent;
import com.valtevik.webhelp.feedback.validation.RequestValidator;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.SortOrder;
import com.valtevik.webhelp.feedback.search.TextSearchIndexDTO;
import com.valtevik.webhelp.feedback.search.TextSearchService;
import com.valtevik.webhelp.feedback.site.SiteRepository;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Version API
 *
 */
@RestController
public class VersionController {

	@Autowired
	private VersionService versionService;

	@Autowired
	private VersionDTOConverter versionDTOConverter;

	@Autowired
	private SiteRepository siteService;

	@Autowired
	private UserService userService;

	@Autowired
	private RequestValidator requestValidator;

	@Autowired
	private TokenService tokenParser;

	@Autowired
	private EventDispatcher eventPublisher;

	@Autowired
	private CurrentUserProviderImpl currentUserService;

	@Autowired
	private TextSearchService textSearchService;

	@Autowired
	private PageViewStatisticsService analyticsService;

	/**
	 * Get the Deployment (Version) by ID.
	 * 
	 * @param versionId Deployment Id to search for.
	 * @return Found deployment.
	 */
	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping(path = "/api/deployment")
	public Optional<VersionDTO> getVersion(
			// Deployment ID.
			@RequestParam(name = "id") @P("versionId") Integer versionId) {
		// A missing ID makes findVersionById throw EntityNotFoundException, so an empty Optional
		// is never returned.
		return Optional.of(versionDTOConverter.convertToVersionDTO(versionService.findVersionById(versionId)));
	}

	/**
	 * List all deployments for a given site.
	 * 
	 * @param siteId        Site ID from which to get the deployments.
	 * @param sortDirection The version sorting direction;
	 * @return List of deployments.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
	@GetMapping(path = "/api/deployment/{siteId}")
	public List<VersionDTO> listVersions(
			// Site ID
			@PathVariable("siteId") @P("siteId") Integer siteId, @RequestParam("versionSortDirection") SortOrder sortDirection) {

		List<Version> versions = siteService.findVersionsBySiteId(siteId);
		VersionComparator versionComparator = new VersionComparator();
		// Any direction other than ASCENDING sorts descending by swapping the comparator
		// arguments.
		return versions.stream().sorted((v1, v2) -> {
			if (sortDirection == SortOrder.ASCENDING) {
				return versionComparator.compare(v1.getVersion(), v2.getVersion());
			} else {
				return versionComparator.compare(v2.getVersion(), v1.getVersion());
			}
		}).map(version -> {
			// The count passed to the DTO is the number of comments in state "new".
			Integer countComments = versionService.generateNewVersionId(version);
			return versionDTOConverter.convertToVersionDTO(version, countComments);
		}).collect(Collectors.toList());

	}

	/**
	 * List all deployments for a given site plus statistical details.
	 * 
	 * @param siteId        Site ID from which to get the deployments.
	 * @param sortDirection The version sorting direction;
	 * @return List of deployments.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
	@GetMapping(path = "/api/deployment_details/{siteId}")
	public List<VersionDetailsDTO> listVersionDetails(
			// Site ID
			@PathVariable("siteId") @P("siteId") Integer siteId, @RequestParam("versionSortDirection") SortOrder sortDirection) {

		List<Version> versions = siteService.findVersionsBySiteId(siteId);
		VersionComparator versionComparator = new VersionComparator();

		// A null or empty version list returns an empty list without querying analytics.
		if (versions != null && !versions.isEmpty()) {
			// Extract the earliest version install date.
			long earliestInstallDate = System.currentTimeMillis();
			List<Integer> versionIds = new ArrayList<>();
			// The window start begins at the current time and only moves earlier, so install dates
			// after now leave it at now. The lookup spans from the UTC start of that day until
			// now; an earliest install at 14:30 UTC starts the window at 00:00 UTC that day.
			for (Version ver : versions) {
				if (earliestInstallDate > ver.getInstallDate()) {
					earliestInstallDate = ver.getInstallDate();
				}
				versionIds.add(ver.getVersionId());
			}

			// Analyze the page views for each version to set the visitedPages flag of each
			// DTO version.
			List<PageViewsByVersion> pageViews = analyticsService.getPageViewsPerVersionIn(versionIds, new LongPair(
					DateUtils.startOfDayUtc(earliestInstallDate), System.currentTimeMillis()));

			return versions.stream().sorted((v1, v2) -> {
				if (sortDirection == SortOrder.ASCENDING) {
					return versionComparator.compare(v1.getVersion(), v2.getVersion());
				} else {
					return versionComparator.compare(v2.getVersion(), v1.getVersion());
				}
			}).map(version -> {
				boolean visitedPages = false;
				// A version is flagged visited if any returned row carries its ID, and each
				// version scans the whole list. A null or empty result leaves every flag false.
				if (pageViews != null && !pageViews.isEmpty()) {
					// Check if the version has page views.
					for (PageViewsByVersion newVer : pageViews) {
						// Integer IDs are compared with equals, because == would compare boxed
						// references and fail outside the small cached range.
						if (version.getVersionId().equals(newVer.getVersionId())) {
							visitedPages = true;
							break;
						}
					}
				}
				return versionDTOConverter.convertToVersionDetailsDTO(version, visitedPages);
			}).collect(Collectors.toList());
		}

		return new ArrayList<>();
	}

	/**
	 * Get the deployment for edit.
	 * 
	 * @param versionId Version ID.
	 * @return The deployment for edit.
	 */
	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping(path = "/api/deployment/edit/{versionId}")
	public VersionDTO getVersionForEdit(
			// Version ID
			@PathVariable("versionId") @P("versionId") Integer versionId) {
		Version version = versionService.findVersionById(versionId);

		return versionDTOConverter.convertToVersionDTO(version);
	}

	/**
	 * Delete a deployment by its id.
	 * 
	 * @param versionId Version ID.
	 * @return The deleted version.
	 */
	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@DeleteMapping(path = "/api/deployment/{versionId}")
	public VersionDTO deleteVersion(
			// Version ID
			@PathVariable("versionId") @P("versionId") Integer versionId, HttpServletRequest request) {

		// Soft delete: the version row is kept and flagged deleted, and the event carries the
		// saved entity.
		Version version = versionService.deleteVersion(versionId);

		// Publish an event to notify that the site version was deleted
		String requestUrl = request.getRequestURL().toString();
		VersionEvent deleteEvent = new VersionEvent(EventType2.VERSION_DELETED, requestUrl, version);
		eventPublisher.dispatch(deleteEvent);

		return versionDTOConverter.convertToVersionDTO(version);
	}

	/**
	 * Edit an existing deployment (version).
	 * 
	 * @param dto Deployment edit request information.
	 * @return The converted dto.
	 */
	@PreAuthorize("hasSiteRole(#editVersion.versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@PutMapping(path = "/api/deployment")
	public VersionDTO editVersion(
			// Deployment edit request information.
			@RequestBody @P("editVersion") EditVersionRequestDTO dto, HttpServletRequest request) {

		// Check to see if the sent value is valid.
		requestValidator.validate(dto);
		// This entity is not persisted; updateVersion copies its fields onto the stored one.
		Version version = versionDTOConverter.convertFromVersionDTO(dto);

		// Extract the versions before any modification is applied
		Version oldVersion = versionService.findVersionById(dto.getVersionId());
		// Read before updateVersion so that the edit event can carry the previous name.
		String oldVersionName = oldVersion.getVersion();

		// Get information from http request
		String requestUrl = request.getRequestURL().toString();

		// Restore the text search state
		version.setTextSearchEnabled(oldVersion.isTextSearchEnabled());
		// Text and semantic search settings are carried over from the stored version, so this
		// endpoint leaves them as they were. updateContentIndexing is where they change.
		version.setTextSearchLanguage(oldVersion.getTextSearchLanguage());

		version.setSemanticSearchEnabled(oldVersion.isSemanticSearchEnabled());

		// Read before updateVersion, which refills the stored version's base URL list in place.
		String oldDefaultBaseURL = oldVersion.getBaseURLs().get(0).getUrl();
		// Update the version changes in the database.
		Version updatedVersion = versionService.updateVersion(version, dto.getDefaultBaseUrl());

		{
			// Verify if the default URL changed.
			// Index 0 of each list is compared as the default base URL, and an empty list throws
			// IndexOutOfBoundsException. The new value comes from the converted request, not from
			// updatedVersion.
			String newDefaultBaseURL = version.getBaseURLs().get(0).getUrl();
			if (!oldDefaultBaseURL.equals(newDefaultBaseURL)) {
				// The index is rebuilt only when the stored version had text search on, the
				// service is enabled and an index exists. It is deleted before being recreated
				// under the same version ID.
				if (oldVersion.isTextSearchEnabled() && textSearchService.isSearchEnabled()
						&& oldVersion.getSearchIndex() != null) {
					// Recreate the text search index for the changed URL.
					textSearchService.deleteIndex(oldVersion.getVersionId());
					textSearchService.createIndex(oldVersion.getVersionId());
				}
			}
		}

		// Publish an event to notify that the site version was updated
		VersionMessageEvent editEvent = new VersionMessageEvent(EventType2.VERSION_EDITED, requestUrl, updatedVersion,
				oldVersionName);
		// Dispatched only after the update and any index rebuild have succeeded; an exception
		// thrown earlier skips it.
		eventPublisher.dispatch(editEvent);

		// Return the updated version.
		return versionDTOConverter.convertToVersionDTO(updatedVersion);
	}

	/**
	 * Get a list of the versions earlier than the given one for a given site.
	 * 
	 * @param siteId  Site id
	 * @param version The version to compare with.
	 * @return List of the earlier versions.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping(path = "/api/deployment/earlier/{siteId}/{version}")
	public List<String> listEarlierVersions(
			// Site ID
			@PathVariable("siteId") @P("siteId") Integer siteId,
			// Version
			@PathVariable("version") String version,
			// HttpRequest
			HttpServletRequest request) {

		return versionDTOConverter.getEarlierVersions(siteId, version);
	}

	/**
	 * Create a new deployment (version).
	 * 
	 * @param newVersionDTO Request object with the necessary info.
	 * @return The newly created version.
	 */
	@PreAuthorize("hasSiteRole(#newVersionDTO.siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@PostMapping(path = "/api/deployment")
	public VersionDTO addVersion(
			// Request object with the necessary info.
			@RequestBody @P("newVersionDTO") NewVersionRequestDTO dto, HttpServletRequest request) {

		// Check to see if the sent value is valid.
		requestValidator.validate(dto);

		Version version = versionDTOConverter.convertFromVersionDTO(dto);

		// Add new version to database
		version = versionService.createVersion(version);

		// The index is created only after createVersion has assigned the version ID that
		// createIndex takes.
		if (version.isTextSearchEnabled()) {
			textSearchService.createIndex(version.getVersionId());
		}

		// Get information from http request
		String requestUrl = request.getRequestURL().toString();

		// Publish an event to notify that the site version was added
		VersionEvent deleteEvent = new VersionEvent(EventType2.VERSION_ADDED, requestUrl, version);
		eventPublisher.dispatch(deleteEvent);

		return versionDTOConverter.convertToVersionDTO(version);
	}

	/**
	 * Get information about the version identified by the given token and the
	 * associated user.
	 * 
	 * @param deploymentToken Deployment token.
	 * @return Information about the version and the user.
	 */
	@GetMapping(path = "/api/deployment/user")
	public VersionUserDTO getDeploymentUser(
			// Deployment token obtained from the web-help page.
			@RequestParam(name = "deploymentToken") String deploymentToken) {
		Integer versionId;
		try {
			// No role check applies here; the version comes from the token's deployment-ID claim.
			// Only TokenDecodingException becomes a bad request, and a missing version still
			// raises EntityNotFoundException.
			versionId = (Integer) tokenParser.decodeToken(deploymentToken).getClaim(ClaimName.DEPLOYMENT_ID);

			Version version = versionService.findVersionById(versionId);
			VersionDTO versionDTO = versionDTOConverter.convertToVersionDTO(version);
			UserInfoDTO userDTO = currentUserService.getCurrentUserInfo();
			// The role is looked up for the current user within the version's site.
			SiteRole siteRole = siteService.getUserSiteRole(userService.findUserById(userDTO.getUserId()),
					version.getSite().getSiteId());

			VersionUserDTO versionUserDTO = new VersionUserDTO(versionDTO, userDTO, siteRole);
			return versionUserDTO;
		} catch (TokenDecodingException e) {
			throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
		}
	}

	/**
	 * Updates the "content indexing" of the version when enabled.
	 * 
	 * @param dto The request with the updated options.
	 */
	@PreAuthorize("hasSiteRole(#textSearch.versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@ConditionalOnProperty(prefix = "feedback.text.search", name = "enabled", havingValue = "true")
	@PutMapping(path = "/api/deployment/content-indexing")
	public TextSearchIndexDTO updateContentIndexing(@RequestBody @P("textSearch") VersionTextSearchDTO dto) {
		// Requests are rejected at runtime whenever the text search service reports that it is
		// disabled.
		if (!textSearchService.isSearchEnabled()) {
			throw new TextSearchNotAvailableException();
		}

		Version version = versionService.findVersionById(dto.getVersionId());

		TextSearchIndexDTO result = null;
		boolean languageChanged = false;
		boolean textSearchStateChanged = false;
		boolean semanticSearchStateChanged = false;

		// Update search enabled state.
		boolean updatedTextSearchState = dto.isTextSearchEnabled();
		// Change flags are computed before the setters overwrite the stored values.
		textSearchStateChanged = updatedTextSearchState != version.isTextSearchEnabled();
		version.setTextSearchEnabled(updatedTextSearchState);

		// Update semantic search enabled state.
		boolean updatedSemanticSearchState = dto.isSemanticSearchEnabled();
		semanticSearchStateChanged = updatedSemanticSearchState != version.isSemanticSearchEnabled();
		version.setSemanticSearchEnabled(updatedSemanticSearchState);

		// These three flags are applied as sent, with no change detection.
		version.setChatBotEnabled(dto.isChatBotEnabled());
		version.setSearchSummaryEnabled(dto.isSearchSummaryEnabled());
		version.setChatBotDebugModeEnabled(dto.isChatBotDebugModeEnabled());

		// Update text search language.
		if (updatedTextSearchState) {
			String currentLanguage = version.getTextSearchLanguage();

			String updatedLanguage = dto.getLanguage();
			// A null or blank language keeps the current one. The language is considered only when
			// the request enables text search.
			languageChanged = (updatedLanguage != null && !updatedLanguage.trim().isEmpty())
					&& !updatedLanguage.equals(currentLanguage);
			if (languageChanged) {
				version.setTextSearchLanguage(updatedLanguage);
			}
		}

		// Saved before the index calls, which use the saved version's ID.
		version = versionService.saveVersion(version);

		if (updatedTextSearchState) {
			// A missing index is created. For an existing index, the status is fetched only if the
			// language or either search state changed; otherwise the info lookup below fills the
			// result.
			if (textSearchService.findIndex(version.getVersionId()) == null) {
				result = textSearchService.createIndex(version.getVersionId());
			} else {
				if (languageChanged || textSearchStateChanged || semanticSearchStateChanged) {
					result = textSearchService.getIndexStatus(version.getVersionId());
				}
			}
		} else {
			// Disabling only clears the version's index cache; no index is deleted here.
			textSearchService.clearIndexCache(version.getVersionId());
		}

		if (result == null) {
			result = textSearchService.getIndexInfo(version.getVersionId());
		}

		return result;
	}

	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
	@GetMapping("api/version-options")
	public List<VersionStatisticsOptionDTO> getVersionOptions(
			@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
		Iterable<Version> publishedVersions = siteService.findPublishedVersions(siteId);
		VersionComparator versionComparator = new VersionComparator();
		List<Version> sortedVersions = StreamSupport.stream(publishedVersions.spliterator(), false)
				.sorted((v1, v2) -> {
					// Non-deleted versions come first, and each group is sorted descending by
					// VersionComparator. For example, [1.0, 2.0 deleted, 1.5] gives 1.5, 1.0, 2.0.
					if (v1.getIsDeleted() && !v2.getIsDeleted()) {
						// v1 is deleted and v2 is not, so v1 should come after v2
						return 1;
					} else if (!v1.getIsDeleted() && v2.getIsDeleted()) {
						// v1 is not deleted and v2 is deleted, so v1 should come before v2
						return -1;
					} else {
						// Both are either deleted or not deleted, so compare based on name
						return versionComparator.compare(v2.getVersion(), v1.getVersion());
					}
				}).collect(Collectors.toList());
		List<VersionStatisticsOptionDTO> versionOptions = new ArrayList<>(sortedVersions.size());
		for (Version version : sortedVersions) {
			versionOptions.add(new VersionStatisticsOptionDTO(version.getVersionId(), version.getVersion(),
					version.getIsDeleted()));
		}
		return versionOptions;
	}

	/**
	 * Duplicate the Deployment (Version) with the given ID.
	 * 
	 * @param versionId Deployment Id to duplicate.
	 * @return The duplicated deployment.
	 */
	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@PostMapping(path = "/api/deployment/duplicate/{versionId}")
	public VersionDTO duplicateVersion(
			// Deployment ID.
			@PathVariable("versionId") @P("versionId") Integer versionId, HttpServletRequest request) {
		Version version = versionService.findVersionById(versionId);

		Version oldVersion = version;
		version = new Version();
		// The copy starts as a new entity with no ID, so createVersion inserts a new row and
		// leaves the source unchanged.
		version.setSite(oldVersion.getSite());

		String versionName = oldVersion.getVersion();
		versionName = nextVersionName(versionName);
		// The copy has no ID yet, so any non-deleted version of the site with the candidate name
		// counts as taken. Names are tried in sequence, for example "2.0" tries "2.1" and then
		// "2.2", and the loop stops at the first free one.
		while (versionService.isDuplicateVersion(version, versionName)) {
			// Generate the next version name.
			versionName = nextVersionName(versionName);
		}
		version.setVersion(versionName);
		version.setAllVersions(oldVersion.getAllVersions());
		List<BaseUrl> oldBaseURLs = oldVersion.getBaseURLs();
		List<BaseUrl> newBaseURLs = new ArrayList<>(oldBaseURLs.size());
		for (BaseUrl oldBaseURL : oldBaseURLs) {
			BaseUrl newBaseURL = new BaseUrl();
			newBaseURL.setIsDefault(oldBaseURL.getIsDefault());
			String url = oldBaseURL.getUrl();
			// Base URLs get the new name either as a path segment or as a suffix: "docs/" becomes
			// "docs/2.1" and "docs" becomes "docs_2.1".
			if (url.endsWith("/")) {
				newBaseURL.setUrl(url + versionName);
			} else {
				newBaseURL.setUrl(url + "_" + versionName);
			}
			// Each copied URL is attached to the new version, not to the source.
			newBaseURL.setVersion(version);

			newBaseURLs.add(newBaseURL);
		}
		version.setBaseURLs(newBaseURLs);
		version.setChatBotDebugModeEnabled(oldVersion.isChatBotDebugModeEnabled());
		version.setChatBotEnabled(oldVersion.isChatBotEnabled());
		version.setFeedbackComponentInstallationDebugModeEnabled(oldVersion.isFeedbackComponentInstallationDebugModeEnabled());
		// The install date is the time of copying, not the source's date.
		version.setInstallDate(DateUtils.currentTimeMillis());
		version.setMinVisibleVersion(oldVersion.getMinVisibleVersion());
		version.setOlderVersions(oldVersion.getOlderVersions());
		version.setSearchSummaryEnabled(oldVersion.isSearchSummaryEnabled());
		version.setSemanticSearchEnabled(oldVersion.isSemanticSearchEnabled());
		version.setTextSearchEnabled(oldVersion.isTextSearchEnabled());
		version.setTextSearchLanguage(oldVersion.getTextSearchLanguage());
		
		// Create the version
		Version createdVersion = versionService.createVersion(version);
		String requestUrl = request.getRequestURL().toString();
		VersionEvent deleteEvent = new VersionEvent(EventType2.VERSION_ADDED, requestUrl, createdVersion);
		eventPublisher.dispatch(deleteEvent);

		
		return versionDTOConverter.convertToVersionDTO(version);
	}

	private String nextVersionName(String versionName) {
		// The whole name must match: leading digits, any ".digits" groups, then a suffix without
		// digits. "1.9" becomes "1.10" and "2.0beta" becomes "2.1beta". "v1" and "1.0-rc1" do not
		// match and fall through to appending ".1".
		Pattern pattern = Pattern.compile("(\\d+)((?:\\.\\d+)*)([^\\d]*)");
		Matcher matcher = pattern.matcher(versionName);

		if (matcher.matches()) {
			String numericPartBeforeDecimal = matcher.group(1);  // "1"
			String decimalPart = (matcher.group(2) != null) ? matcher.group(2) : "";
			String textSuffix = (matcher.group(3) != null) ? matcher.group(3) : "";

			// Combine numeric parts and increment the last number
			String[] numericParts = (numericPartBeforeDecimal + decimalPart).split("\\.");
			int lastIndex = numericParts.length - 1;
			// Only the last numeric part is incremented, as an integer, so "1.0.9" gives "1.0.10"
			// and not "1.1.0". A last part above Integer.MAX_VALUE makes parseInt throw
			// NumberFormatException.
			numericParts[lastIndex] = String.valueOf(Integer.parseInt(numericParts[lastIndex]) + 1);
			String newNumericPart = String.join(".", numericParts);

			return newNumericPart + textSuffix;
		}

		// A name that does not match gets ".1" appended. "beta" becomes "beta.1", and since that
		// still starts with a letter the next step gives "beta.1.1".
		return versionName + ".1" ;
	}
}
