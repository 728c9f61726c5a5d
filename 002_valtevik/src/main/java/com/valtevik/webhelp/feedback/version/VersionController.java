/*
 * Serves REST endpoints under /api/deployment that read, list, create, edit, duplicate and delete
 * a site's versions and change their text search settings. Every handler except the token-based
 * user lookup is guarded by a hasSiteRole check on a site id or version id. Handlers load entities
 * through VersionService or SiteService and return DTOs built by VersionDTOConverter. The create,
 * edit, duplicate and delete handlers persist first and then publish a VersionEvent or
 * VersionChangelogEvent through EventHandler, carrying the request URL. Text search indexes are
 * created, rebuilt or removed through TextSearchIndexService when a version's search settings or
 * its first base URL change.
 */
package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.PageViewsByVersion;
import com.valtevik.feedback.migration.data.VersionComparator;
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.analytics.VersionStatisticsOptionDTO;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.TextSearchNotAvailableException;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.VersionChangelogEvent;
import com.valtevik.webhelp.feedback.event.VersionEvent;
import com.valtevik.webhelp.feedback.search.TextSearchIndexDTO;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.SortOrder;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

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

@RestController
public class VersionController {
	/**
	 * Collaborators are injected by Spring field injection, and none of them is reassigned in this
	 * class.
	 */
	@Autowired
	private VersionService versionService;
	@Autowired
	private VersionDTOConverter versionConverter;
	@Autowired
	private SiteService siteService;
	@Autowired
	private UserServiceImpl userService;
	@Autowired
	private InputValidator requestValidator;
	/**
	 * Decodes the deployment token in getDeploymentUser.
	 */
	@Autowired
	private TokenService tokenDecoder;
	@Autowired
	private EventHandler eventHandler;
	@Autowired
	private CurrentUserProviderImpl currentUserService;
	@Autowired
	private TextSearchIndexService textSearchIndexService;

	/**
	 * Used only by getVersionDetails, for the page-view query over a time window.
	 */
	@Autowired
	private AnalyticsService analyticsService;
	
	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping(path = "/api/deployment")
	public Optional<VersionDTO> getVersion(@RequestParam(name = "id") @P("versionId") Integer versionId) {
		// The converted DTO is wrapped with Optional.of, so a normal return always holds a value.
		Version version = versionService.findVersionById(versionId);
		return Optional.of(versionConverter.convertToVersionDTO(version));
	}

	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
	@GetMapping(path = "/api/deployment/{siteId}")
	public List<VersionDTO> getVersions(@PathVariable("siteId") @P("siteId") Integer siteId, @RequestParam("versionSortDirection") SortOrder sortDirection) {
        List<Version> versions = siteService.getVersionsForSite(siteId);
        final VersionComparator versionComparator = new VersionComparator();

        // Sorts by install date and breaks ties with VersionComparator on the version label. Any
        // value other than ASCENDING swaps the operands of both comparisons, so install dates 100
        // and 200 list 200 first.
        return versions.stream().sorted((v1, v2) -> {
			int comparison = 0;
        	if (sortDirection == SortOrder.ASCENDING) {
                comparison = Long.compare(v1.getInstallDate(), v2.getInstallDate());
                if (comparison == 0) {
					comparison = versionComparator.compare(v1.getVersion(), v2.getVersion());
				}
            } else {
                comparison = Long.compare(v2.getInstallDate(), v1.getInstallDate());
                if (comparison == 0) {
					comparison = versionComparator.compare(v2.getVersion(), v1.getVersion());
				}
            }
			return comparison;
        })
                .map(version -> {
                    // count comments
                    Integer count = versionService.resolveNewCommentCount(version);

                    // Each DTO carries the count from resolveNewCommentCount, so the service is
                    // called once per version.
                    return versionConverter.convertToVersionDTO(version, count);
                }).collect(Collectors.toList());
    }

	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
	@GetMapping(path = "/api/deployment_details/{siteId}")
	public List<VersionDetailsDTO> getVersionDetails(@PathVariable("siteId") @P("siteId") Integer siteId, @RequestParam("versionSortDirection") SortOrder sortDirection) {
		List<Version> versions = siteService.getVersionsForSite(siteId);
		final VersionComparator versionComparator = new VersionComparator();

		// A null or empty version list returns an empty list without querying analytics.
		if (versions != null && !versions.isEmpty()) {
			// Starts at now and drops to the earliest install date. The analytics window then runs
			// from the UTC start of that day to now; for example, installs on day 3 and day 5 give
			// a window starting at midnight of day 3.
			long latestVersion = System.currentTimeMillis();
			List<Integer> versionIds = new ArrayList<>();
			for (Version version : versions) {
				if (latestVersion > version.getInstallDate()) {
					latestVersion = version.getInstallDate();
				}
				versionIds.add(version.getVersionId());
			}
			// Only the version ids of the returned rows are used below, to mark which versions had
			// page views in the window.
			List<PageViewsByVersion> versionsWhichHaveEventDispatched =  analyticsService.getPageViewsByVersion(versionIds,
					new LongPair(DateUtils.startOfDayUtc(latestVersion),
							System.currentTimeMillis()));
			// Unlike getVersions, this order uses only the version label and ignores install date.
			return versions.stream().sorted((v1, v2) -> {
				int comparison = 0;
				if (sortDirection == SortOrder.ASCENDING) {
					comparison = versionComparator.compare(v1.getVersion(), v2.getVersion());
				} else {
					comparison = versionComparator.compare(v2.getVersion(), v1.getVersion());
				}
				return comparison;
			})
					.map(version -> {
						boolean isVersionContainedInEventsList = false;
						if (versionsWhichHaveEventDispatched != null && !versionsWhichHaveEventDispatched.isEmpty()) {
							// This is a linear scan for each version, so the cost grows with
							// versions times rows. A version with no matching row is reported as
							// false.
							for (PageViewsByVersion pageViewsByVersion : versionsWhichHaveEventDispatched) {
								if (version.getVersionId().equals(pageViewsByVersion.getVersionId())) {
									isVersionContainedInEventsList = true;
									break;
								}
							}
						}

						return versionConverter.convertToVersionDetailsDTO(version, isVersionContainedInEventsList);
					}).collect(Collectors.toList());
		}

		return new ArrayList<>();
	}

	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping(path = "/api/deployment/edit/{versionId}")
	public VersionDTO getVersionForEdit(@PathVariable("versionId") @P("versionId") Integer versionId) {
        // Same lookup as getVersion, but the DTO is returned directly rather than in an Optional.
        Version version = versionService.findVersionById(versionId);
        return versionConverter.convertToVersionDTO(version);
	}

	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@DeleteMapping(path = "/api/deployment/{versionId}")
	public VersionDTO deleteVersion(@PathVariable("versionId") @P("versionId") Integer versionId, HttpServletRequest request) {
        Version deletedVersion = versionService.deleteVersion(versionId);
		String requestUrl = request.getRequestURL().toString();
		// The entity returned by deleteVersion goes into the VERSION_DELETED event and is also
		// converted for the response.
		var deleteVersionEvent = new VersionEvent(EventKind.VERSION_DELETED, requestUrl, deletedVersion);
		eventHandler.handle(deleteVersionEvent);
		return versionConverter.convertToVersionDTO(deletedVersion);
	}

	@PreAuthorize("hasSiteRole(#editVersion.versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@PutMapping(path = "/api/deployment")
	public VersionDTO updateVersion(@RequestBody @P("editVersion") EditVersionRequestDTO editVersion, HttpServletRequest request) {
		// The body is validated before conversion or any lookup.
		requestValidator.validate(editVersion);

        Version toUpdate = versionConverter.convertFromVersionDTO(editVersion);
        Version currentVersion = versionService.findVersionById(editVersion.getVersionId());
		// The stored label is captured before the update so that the changelog event can pair the
		// old label with the updated version.
		String currentVersionString = currentVersion.getVersion();
		String requestUrl = request.getRequestURL().toString();

        // Copy current text search settings to preserve them
		toUpdate.setTextSearchEnabled(currentVersion.isTextSearchEnabled());
		toUpdate.setTextSearchLanguage(currentVersion.getTextSearchLanguage());
		toUpdate.setSemanticSearchEnabled(currentVersion.isSemanticSearchEnabled());
		toUpdate.setSearchSummaryEnabled(currentVersion.isSearchSummaryEnabled());
		toUpdate.setChatBotEnabled(currentVersion.isChatBotEnabled());
		toUpdate.setChatBotDebugModeEnabled(currentVersion.isChatBotDebugModeEnabled());

		// Copied before updateVersion, which refills this same stored list with the new URLs.
		List<BaseUrl> currentBaseUrls = new ArrayList<>(currentVersion.getBaseURLs());
		// The default base URL from the request is passed to the service separately from the
		// converted entity.
		Version updatedVersion = versionService.updateVersion(toUpdate, editVersion.getDefaultBaseUrl());
		List<BaseUrl> updatedBaseUrls = toUpdate.getBaseURLs();
		// Reindexes, by deleting and then recreating the index for the same version id, only when
		// four things hold: the first URL differs between the copied old list and toUpdate's list,
		// text search was on, the search service is available, and an index exists. If either list
		// is empty, get(0) throws IndexOutOfBoundsException.
		if(!currentBaseUrls.get(0).getUrl().equals(updatedBaseUrls.get(0).getUrl()) &&
					currentVersion.isTextSearchEnabled() && textSearchIndexService.isSearchServiceAvailable() && currentVersion.getSearchIndex() != null) {
			// Reindex version
				textSearchIndexService.deleteIndex(currentVersion.getVersionId());
				textSearchIndexService.getOrCreateIndex(currentVersion.getVersionId());
			}
		// VERSION_EDITED carries the updated entity together with the label it had before the
		// edit.
		var editedVersionEvent = new VersionChangelogEvent(EventKind.VERSION_EDITED, requestUrl, updatedVersion,
				currentVersionString);
		eventHandler.handle(editedVersionEvent);
		return versionConverter.convertToVersionDTO(updatedVersion);
	}

	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping(path = "/api/deployment/earlier/{siteId}/{version}")
	public List<String> getEarlierVersions(@PathVariable("siteId") @P("siteId") Integer siteId, @PathVariable("version") String version, HttpServletRequest request) {
        // Returns what listOlderVersionNames gives for this site id and label; nothing is filtered
        // here.
        return versionConverter.listOlderVersionNames(siteId, version);
    }

    @PreAuthorize("hasSiteRole(#newVersionDTO.siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
    @PostMapping(path = "/api/deployment")
    public VersionDTO createVersion(@RequestBody @P("newVersionDTO") NewVersionRequestDTO newVersionDTO, HttpServletRequest request) {
        requestValidator.validate(newVersionDTO);

        Version version = versionConverter.convertFromVersionDTO(newVersionDTO);
        Version createdVersion = versionService.createVersion(version);
		// An index is requested only when the created version has text search turned on.
		if (createdVersion.isTextSearchEnabled()) {
			// Index version
			textSearchIndexService.getOrCreateIndex(createdVersion.getVersionId());
		}
		String requestUrl = request.getRequestURL().toString();
		// The event is published only after createVersion and any index request have completed.
		var addedVersionEvent = new VersionEvent(EventKind.VERSION_ADDED, requestUrl, createdVersion);
		eventHandler.handle(addedVersionEvent);

		return versionConverter.convertToVersionDTO(createdVersion);
    }

	/**
	 * There is no hasSiteRole guard here. The version comes from the DEPLOYMENT_ID claim of the
	 * deployment token, and the role is computed for the current user.
	 */
	@GetMapping(path = "/api/deployment/user")
	public VersionUserDTO getDeploymentUser(@RequestParam(name = "deploymentToken") String token) {
		try {
			// A TokenDecodeException from decoding is rethrown as a BadRequestException with the
			// generic message, so the response does not expose the decode reason.
			Integer versionId = tokenDecoder.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID);

			Version version = versionService.findVersionById(versionId);
			VersionDTO versionDTO = versionConverter.convertToVersionDTO(version);

			// Get user info
			UserInfoDTO userInfo = currentUserService.getCurrentUserInfo();

			// Loads the user entity from the id in the current user info, then resolves that
			// user's role on the site owning the version.
			SiteRole siteRole = siteService.getSiteRoleForUser(userService.getUserById(userInfo.getUserId()), version.getSite().getSiteId());
			
            return new VersionUserDTO(versionDTO, userInfo, siteRole);
		} catch (TokenDecodeException e) {
			// Throw generic error message
			throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
		}
	}

	@ConditionalOnProperty(prefix = "feedback.text.search", name = "enabled", havingValue = "true")
	@PreAuthorize("hasSiteRole(#textSearch.versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@PutMapping(path = "/api/deployment/content-indexing")
	public TextSearchIndexDTO updateTextSearchIndexing(@RequestBody @P("textSearch") VersionTextSearchDTO textSearch) {
		// Throws TextSearchNotAvailableException before the version is loaded or changed.
		if (!textSearchIndexService.isSearchServiceAvailable()) {
			throw new TextSearchNotAvailableException();
		}
		TextSearchIndexDTO index = null;
		Version version = versionService.findVersionById(Integer.valueOf(textSearch.getVersionId()));
		// Check fields change
		boolean languageHasChanged = false;
		boolean textSearchChanged = false;
		boolean enableTextSearch = textSearch.isTextSearchEnabled();
		// Each change flag compares the request with the stored value before the setter overwrites
		// it. Only text search, semantic search and language changes are tracked; the chat bot,
		// summary and debug flags are copied without tracking.
		if (enableTextSearch != version.isTextSearchEnabled()) {
			textSearchChanged = true;
		}
		version.setTextSearchEnabled(enableTextSearch);

		boolean enableSemanticSearch = textSearch.isSemanticSearchEnabled();
		boolean semanticSearchChanged = false;
		if (enableSemanticSearch != version.isSemanticSearchEnabled()) {
			semanticSearchChanged = true;
		}
		version.setSemanticSearchEnabled(enableSemanticSearch);

		version.setChatBotEnabled(textSearch.isChatBotEnabled());
		version.setSearchSummaryEnabled(textSearch.isSearchSummaryEnabled());

		version.setChatBotDebugModeEnabled(textSearch.isChatBotDebugModeEnabled());

		// Language is considered only when text search is enabled. A null or blank language, for
		// example "  ", keeps the current one, and so does an equal value.
		if (enableTextSearch) {
			String currentLanguage = version.getTextSearchLanguage();
			String newLanguage = textSearch.getLanguage();
			if (newLanguage != null && !newLanguage.trim().isEmpty() && !newLanguage.equals(currentLanguage)) {
				languageHasChanged = true;
				version.setTextSearchLanguage(newLanguage);
			}
		}

		// The version is saved before the index branch runs.
		Version updatedVersion = versionService.saveVersion(version);
		if (enableTextSearch) {
			// With search on, a missing index is created. An existing index with any tracked
			// change returns its status. Otherwise index stays null and the lookup at the end
			// fills it.
			if (textSearchIndexService.findIndexByVersion(version.getVersionId()) == null) {
				index = textSearchIndexService.getOrCreateIndex(version.getVersionId());
			} else if (languageHasChanged || textSearchChanged || semanticSearchChanged) {
				index = textSearchIndexService.getIndexStatus(updatedVersion.getVersionId());
			}
		} else {
			// Disabling text search removes the index files and the index. The final lookup below
			// still runs for the response.
			textSearchIndexService.deleteSearchIndexFiles(version.getVersionId());
		}
		// Covers unchanged settings and the disable path, returning the stored index DTO for the
		// version.
		if (index == null) {
			index = textSearchIndexService.getIndexDTOByVersion(updatedVersion.getVersionId());
		}
		return index;
	}

	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
	@GetMapping("api/version-options")
	public List<VersionStatisticsOptionDTO> getVersionOptions(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
		Iterable<Version> versions = siteService.getVersionList(siteId);
		final VersionComparator versionComparator = new VersionComparator();

		// Newest label comes first because the comparator arguments are swapped; install date
		// plays no part here.
		List<Version> sort = StreamSupport.stream(versions.spliterator(), false)
				.sorted((o1, o2) -> versionComparator.compare(o2.getVersion(), o1.getVersion()))
				.collect(Collectors.toList());

		List<VersionStatisticsOptionDTO> options = new ArrayList<>(sort.size());
		for (Version version : sort) {
			// Each option carries the version's deleted flag as given by getIsDeleted.
			options.add(new VersionStatisticsOptionDTO(version.getVersionId(), version.getVersion(),
					version.getIsDeleted()));
		}

		return options;
	}

	@PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@PostMapping(path = "/api/deployment/duplicate/{versionId}")
	public VersionDTO duplicateVersion(@PathVariable("versionId") @P("versionId") Integer versionId, HttpServletRequest request) {
		Version currentVersion = versionService.findVersionById(versionId);
		// The copy starts as a new entity linked to the same site as the original.
		Version duplicatedVersion = new Version();
		duplicatedVersion.setSite(currentVersion.getSite());
		String newVersionLabel = incrementVersion(currentVersion.getVersion());
		// Keeps incrementing while isDuplicateVersion reports the label taken. For example, 2.3
		// becomes 2.4, and if 2.4 exists it becomes 2.5.
		while (versionService.isDuplicateVersion(duplicatedVersion, newVersionLabel)) {
			newVersionLabel = incrementVersion(newVersionLabel);
		}
		duplicatedVersion.setVersion(newVersionLabel);
		duplicatedVersion.setAllVersions(currentVersion.getAllVersions());
		List<BaseUrl> baseURLs = currentVersion.getBaseURLs();
		List<BaseUrl> duplicateBaseURLs = new ArrayList<>(baseURLs.size());
		for (BaseUrl baseURL : baseURLs) {
			BaseUrl duplicateBaseURL = new BaseUrl();
			duplicateBaseURL.setIsDefault(baseURL.getIsDefault());
			// Each base URL gets the new label appended, directly after a trailing slash and with
			// an underscore otherwise. For example, "/docs/" with 2.4 gives "/docs/2.4", and
			// "/docs" gives "/docs_2.4".
			if (baseURL.getUrl().endsWith("/")) {
				duplicateBaseURL.setUrl(baseURL.getUrl() + newVersionLabel);
			} else {
				duplicateBaseURL.setUrl(baseURL.getUrl() + '_' + newVersionLabel);
			}
			// Each copied URL points back to the duplicate, and its default flag is kept from the
			// original.
			duplicateBaseURL.setVersion(duplicatedVersion);
			duplicateBaseURLs.add(duplicateBaseURL);
		}
		duplicatedVersion.setBaseURLs(duplicateBaseURLs);
		duplicatedVersion.setChatBotDebugModeEnabled(currentVersion.isChatBotDebugModeEnabled());
		duplicatedVersion.setChatBotEnabled(currentVersion.isChatBotEnabled());
		duplicatedVersion.setFeedbackComponentInstallationDebugModeEnabled(currentVersion.isFeedbackComponentInstallationDebugModeEnabled());
		// The install date is set to the current time rather than copied, so getVersions places
		// the duplicate after versions installed earlier.
		duplicatedVersion.setInstallDate(DateUtils.currentTimeMillis());
		duplicatedVersion.setMinVisibleVersion(currentVersion.getMinVisibleVersion());
		duplicatedVersion.setOlderVersions(currentVersion.getOlderVersions());
		duplicatedVersion.setSearchSummaryEnabled(currentVersion.isSearchSummaryEnabled());
		duplicatedVersion.setSemanticSearchEnabled(currentVersion.isSemanticSearchEnabled());
		duplicatedVersion.setTextSearchEnabled(currentVersion.isTextSearchEnabled());
		// Search flags and language are copied, but no index is requested here even when text
		// search is on.
		duplicatedVersion.setTextSearchLanguage(currentVersion.getTextSearchLanguage());

		// The persisted entity goes into the event, while the response is converted from
		// duplicatedVersion.
		Version persistedVersion = versionService.createVersion(duplicatedVersion);
		String requestUrl = request.getRequestURL().toString();
		var addedVersionEvent = new VersionEvent(EventKind.VERSION_ADDED, requestUrl, persistedVersion);
		eventHandler.handle(addedVersionEvent);
		return versionConverter.convertToVersionDTO(duplicatedVersion);
	}

	private String incrementVersion(String version) {
		// Matches leading digits, optional dot-separated digit groups and then a suffix without
		// digits, and adds one to the last numeric group. For example, "1.2.9-beta" gives
		// "1.2.10-beta" and "7" gives "8".
		Pattern pattern = Pattern.compile("(\\d+)((?:\\.\\d+)*)([^\\d]*)");
		Matcher matcher = pattern.matcher(version);

		if (matcher.matches()) {
			String majorPart = matcher.group(1);
			// Groups 2 and 3 always participate after a match because their quantifiers allow
			// empty text; the null checks fall back to "".
			String minorPart = matcher.group(2) != null ? matcher.group(2) : "";
			String suffix = matcher.group(3) != null ? matcher.group(3) : "";

			String fullVersion = majorPart + minorPart;
			// Joining major and minor and then splitting on dots isolates the last numeric group,
			// whatever the number of groups.
			String[] parts = fullVersion.split("\\.");
			int lastPartIndex = parts.length - 1;
			// A last group beyond int range, such as "9999999999", makes parseInt throw
			// NumberFormatException, and 2147483647 plus one wraps to a negative value.
			int lastPartValue = Integer.parseInt(parts[lastPartIndex]) + 1;
			parts[lastPartIndex] = String.valueOf(lastPartValue);

			return String.join(".", parts) + suffix;
		}
		// A label that does not match, such as "v1" or "1.2a3", gets ".1" appended, so "v1"
		// becomes "v1.1".
		return version + ".1";
	}
}
