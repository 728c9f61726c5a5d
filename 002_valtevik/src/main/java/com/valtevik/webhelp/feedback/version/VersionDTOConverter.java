/*
 * Maps between the Version entity and the version DTOs in both directions. Outbound,
 * convertToVersionDTO copies the version's fields, pulls site-level settings and the sorted names
 * of older site versions from SiteService, and gates three AI flags on the organization's AI
 * assistant setting. convertToVersionDetailsDTO wraps that DTO with the text search index status.
 * Inbound, both request overloads share toVersionEntity for install date, version fields and base
 * URLs. The new-version path also resolves the site and sets search and gated AI flags, while the
 * edit path only adds the version ID.
 */
package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.migration.data.VersionComparator;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.search.otss.IndexStatus;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionDTOConverter {
  
  @Autowired
  private SiteService siteService;
  
  @Autowired
  private OrganizationService organizationService;
  
  @Autowired
  private TextSearchIndexService textSearchService; 
  
  /**
   * Converts a site version to a DTO.
   * 
   * @param version The version.
   * 
   * @return The DTO.
   */
  public VersionDTO convertToVersionDTO(Version version) {
    // Passes zero, so DTOs built through this overload report no comments whatever the version has
    // received.
    return convertToVersionDTO(version, 0);
  }

  public VersionDTO convertToVersionDTO(Version version, int numberOfComments) {
    VersionDTO dto = new VersionDTO();

    List<Version> siteVersions = siteService.getVersionsForSite(version.getSite().getSiteId());
    VersionComparator versionComparator = new VersionComparator();
    // Keeps only site versions that compare strictly lower than this one and sorts their names
    // with the same comparator.
    List<String> olderVersions = siteVersions.stream()
        .filter(v -> versionComparator.compare(v.getVersion(), version.getVersion()) < 0).map(Version::getVersion)
        .sorted(versionComparator::compare).collect(Collectors.toList());

    dto.setVersionOlderVersions(olderVersions);
    
    dto.setVersionId(version.getVersionId());
    dto.setVersion(version.getVersion());
    List<String> baseURLs = new ArrayList<>(version.getBaseURLs().size());
    for (BaseUrl baseUrl : version.getBaseURLs()) {
      // If several URLs are flagged default, the last one in list order wins; if none is,
      // defaultBaseUrl stays null.
      if (baseUrl.getIsDefault()) {
        dto.setDefaultBaseUrl(baseUrl.getUrl());
      }
      baseURLs.add(baseUrl.getUrl());
    }
    dto.setBaseURLs(baseURLs);
    // Anonymous access and comment moderation are read from the owning site, not from the version.
    dto.setAllowAnonymous(version.getSite().getAllowAnonymous());
    dto.setCommentsModeration(version.getSite().getCommentsModeration());
    dto.setOlderVersions(version.getOlderVersions());
    dto.setAllVersions(version.getAllVersions());
    dto.setMinVisibleVersion(version.getMinVisibleVersion());
    dto.setInstallDate(version.getInstallDate());
    dto.setNumberOfComments(numberOfComments);
    dto.setSiteId(version.getSite().getSiteId());
    dto.setTextSearchEnabled(version.isTextSearchEnabled());
    dto.setTextSearchLanguage(version.getTextSearchLanguage());
    dto.setSemanticSearchEnabled(version.isSemanticSearchEnabled());
    dto.setFeedbackComponentInstallationDebugModeEnabled(version.isFeedbackComponentInstallationDebugModeEnabled());
    
    //Obtain the organization's id to set the ai enabled settings on version dto
    String organizationStringId = null;
    Integer organizationId = version.getSite().getOrganizationId();
    
    // Resolves the site's numeric organization ID to the organization's string ID, which
    // isAiAssistantEnabled takes; when no organization is found the string stays null and is
    // passed as null.
    Optional<Organization> organizationOptional = organizationService.getOrganizationById(organizationId);
    if(organizationOptional.isPresent()) {
      organizationStringId = organizationOptional.get().getOrganizationId();  
    }
    
    
    // Each AI flag is true only when the organization allows the AI assistant and the version has
    // that flag set; the organization check is called once per flag.
    dto.setChatBotEnabled(organizationService.isAiAssistantEnabled(organizationStringId) && version.isChatBotEnabled());
    dto.setChatBotDebugModeEnabled(organizationService.isAiAssistantEnabled(organizationStringId) && version.isChatBotDebugModeEnabled());
    dto.setSearchSummaryEnabled(organizationService.isAiAssistantEnabled(organizationStringId) && version.isSearchSummaryEnabled());
    
    // Looks the organization up a second time to fill organizationID, leaving it null when none is
    // found.
    organizationService.getOrganizationById(version.getSite().getOrganizationId()).ifPresent(org -> dto.setOrganizationID(org.getOrganizationId()));
    return dto;
  }
  
  /**
   * Returns the names of the site's versions that compare strictly lower than olderThan, sorted
   * with the same comparator, using the same filter as the outbound conversion but against any
   * version string.
   */
  List<String> listOlderVersionNames(Integer siteId, String olderThan) {
    VersionComparator versionComparator = new VersionComparator();
    List<String> olderVersionNames = siteService.getVersionsForSite(siteId).stream()
        .filter(v -> versionComparator.compare(v.getVersion(), olderThan) < 0)
        .map(Version::getVersion)
        .sorted(versionComparator::compare)
        .collect(Collectors.toList());
    return olderVersionNames;
  }

  /**
   * Converts a new version from a DTO.
   * 
   * @param newVersionRequest DTO version
   * 
   * @return The converted version.
   */
  public Version convertFromVersionDTO(NewVersionRequestDTO newVersionRequest) {
    // Shared fields come from toVersionEntity first; the site has to be set before the
    // organization lookup below reads version.getSite().
    Version version = toVersionEntity(newVersionRequest);
    
    version.setTextSearchEnabled(newVersionRequest.isTextSearchEnabled());
    version.setTextSearchLanguage(newVersionRequest.getTextSearchLanguage());
    version.setSemanticSearchEnabled(newVersionRequest.isSemanticSearchEnabled());
    version.setSite(siteService.getSiteById(newVersionRequest.getSiteId()));
    
    //Obtain the organization's id to set the ai enabled settings on the version
    String organizationStringId = null;
    Integer organizationId = version.getSite().getOrganizationId();
    
    Optional<Organization> organizationOptional = organizationService.getOrganizationById(organizationId);
    if(organizationOptional.isPresent()) {
      organizationStringId = organizationOptional.get().getOrganizationId();  
    }
    
    // AI flags are stored only if the organization allows the AI assistant, whatever the
    // request asks.
    version.setChatBotEnabled(organizationService.isAiAssistantEnabled(organizationStringId) && newVersionRequest.isChatBotEnabled());
    version.setChatBotDebugModeEnabled(organizationService.isAiAssistantEnabled(organizationStringId) && newVersionRequest.isChatBotDebugModeEnabled());
    version.setSearchSummaryEnabled(organizationService.isAiAssistantEnabled(organizationStringId) && newVersionRequest.isSearchSummaryEnabled());
    
    return version;
  }
  
  /**
   * Converts an edited version from a DTO.
   * 
   * @param editVersionRequest DTO version
   * 
   * @return The converted version.
   */
  public Version convertFromVersionDTO(EditVersionRequestDTO editVersionRequest) {
    // Unlike the new-version path, the site, text search and AI settings are left unset on the
    // returned entity; only the version ID is added on top of the shared fields.
    Version version = toVersionEntity(editVersionRequest);
    version.setVersionId(editVersionRequest.getVersionId());
    return version;
  }
  
  /**
   * Converts a BaseVersionRequestDTO to a Version entity.
   * 
   * @param baseVersionRequestDTO DTO version
   * 
   * @return The converted version.
   */
  private static Version toVersionEntity(BaseVersionRequestDTO baseVersionRequestDTO) {
    Version version = new Version();
    
    // A missing or zero install date is replaced by the current time, so a request with
    // installDate 0 gets the conversion time in milliseconds.
    if (baseVersionRequestDTO.getInstallDate() == null || baseVersionRequestDTO.getInstallDate() == 0L) {
      version.setInstallDate(DateUtils.currentTimeMillis());
    } else {
      version.setInstallDate(baseVersionRequestDTO.getInstallDate());
    }
    
    version.setVersion(baseVersionRequestDTO.getVersion());
    version.setOlderVersions(baseVersionRequestDTO.getOlderVersions());
    version.setAllVersions(baseVersionRequestDTO.getAllVersions());
    version.setMinVisibleVersion(baseVersionRequestDTO.getMinVisibleVersion());

    // Copy the base URLs from DTO to entity.
    List<BaseUrl> baseUrls = new ArrayList<>(baseVersionRequestDTO.getBaseURLs().size());
    // A URL equal to the request's default base URL gets the default flag; the flag is not set on
    // any other URL.
    for (String baseUrl : baseVersionRequestDTO.getBaseURLs()) {
      BaseUrl b = new BaseUrl();
      if (baseUrl.equals(baseVersionRequestDTO.getDefaultBaseUrl())) {
        b.setIsDefault(Boolean.TRUE);
      }
      b.setUrl(baseUrl);
      // Each BaseUrl is linked back to the version it belongs to.
      b.setVersion(version);
      baseUrls.add(b);
    }
    version.setBaseURLs(baseUrls);
    
    version.setFeedbackComponentInstallationDebugModeEnabled(baseVersionRequestDTO.isFeedbackComponentInstallationDebugModeEnabled());
    
    return version;
  }

  public VersionDetailsDTO convertToVersionDetailsDTO(Version version, boolean isInstalled) {
    // Uses the one-argument conversion, so the details always carry a comment count of zero.
    VersionDTO versionDTO = convertToVersionDTO(version);
    VersionDetailsDTO versionDetailsDTO = new VersionDetailsDTO();
    versionDetailsDTO.setVersion(versionDTO);
    // Starting from NOT_CREATED means that when the index lookup throws ApiErrorException, the
    // details report NOT_CREATED with the error flag set instead of the call failing.
    IndexStatus status = IndexStatus.NOT_CREATED;
    boolean errorObtainingContentIndex = false;

    try {
      status = textSearchService.getIndexDTOByVersion(version.getVersionId()).getStatus();
    } catch (ApiErrorException e) {
      errorObtainingContentIndex = true;
    }
    // The index status is exposed as the enum's string form.
    versionDetailsDTO.setContentIndex(status.toString());
    versionDetailsDTO.setInstalled(isInstalled);
    versionDetailsDTO.setErrorObtainingContentIndex(errorObtainingContentIndex);
    return versionDetailsDTO;
  }
}
