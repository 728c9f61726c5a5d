package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.SiteRepository;
import com.valtevik.feedback.database.repository.TextSearchIndexRepository;
import com.valtevik.feedback.database.repository.VersionRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.comment.CommentService;
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.site.PageRatingService;
import com.valtevik.webhelp.feedback.version.baseurl.BaseUrlService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles everything related to versions, including modifying, adding and
 * deleting versions.
 */
@Service
@Transactional
public class VersionService {
  /**
   * The version repository
   */
  @Autowired
  private VersionRepository versionRepository;

  /**
   * The site repository
   */
  @Autowired
  private SiteRepository siteRepository;

  /**
   * The thread service
   */
  @Autowired
  private CommentService commentThreadService;

  /**
   * The base url service
   */
  @Autowired
  private BaseUrlService baseUrlService;
  
  /**
   * The analytics service
   */
  @Autowired
  private AnalyticsService analyticsService;
  
  /**
   * The page service
   */
  @Autowired
  private SitePageService sitePageService;
  
  /**
   * The page rating service
   */
  @Autowired
  private PageRatingService pageRatingService;
  
  /**
   * The assistant thread service
   */
  @Autowired
  private AssistantThreadService assistantIndexService;
  
  /**
   * Persists and manages text search indexes
   */
  @Autowired
  private TextSearchIndexService searchIndexService;
  
  /**
   * Repository that manages the text search indexes 
   */
  @Autowired
  private TextSearchIndexRepository textSearchIndexRepository;

  /**
   * Service for cleaning assistant search summaries
   */
  @Autowired
  private AssistantSearchSummaryService assistantCleanupService;

  /**
   * Returns true when another active version of the same site already uses versionName. A version
   * with no id yet counts any match as a duplicate. A match with the same id is the version
   * itself, so keeping the current name passes.
   */
  public boolean isDuplicateVersion(Version version, String versionName) {
    boolean isDuplicate = false;
    Optional<Version> optionalVersion = versionRepository
        .findBySiteAndVersionAndIsDeletedFalse(version.getSite(), versionName);

    if (optionalVersion.isPresent()) {
      if (!optionalVersion.get().getIsDeleted()) {
        if (version.getVersionId() == null
            || (!version.getVersionId().equals(optionalVersion.get().getVersionId()))) {
          isDuplicate = true;
        }
      }
    }
    return isDuplicate;
  }

  /**
   * Finds a version by version number.
   *
   * @param site       the site
   * @param versionStr the version to search
   * @return the found version
   */
  public Version findActiveVersion(Site site, String versionStr) {
    return versionRepository.findBySiteAndVersionAndIsDeletedFalse(site, versionStr)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.VERSION_NOT_FOUND));
  }

  /**
   * Finds a version by id.
   *
   * @param versionId the if of the version to search for
   * @return the found version
   */
  public Version findVersionById(Integer versionId) {
    return versionRepository.findById(versionId)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.VERSION_NOT_FOUND));
  }

  /**
   * Checks if the version exists in the site
   *
   * @param site      the site
   * @param versionId the version to search for
   * @return true if the site has the given version
   */
  public boolean hasVersion(Site site, Integer versionId) {
    return versionRepository.existsBySiteAndVersionId(site, versionId);
  }

  /**
   * Counts the comments of the version
   * 
   * @param version The version
   * @return the comment count
   */
  public Integer resolveCommentCount(Version version) {
    return commentThreadService.countComments(version);
  }

  /**
   * Counts the new comments of the version
   * 
   * @param version The version
   * @return the new comment count
   */
  public Integer resolveNewCommentCount(Version version) {
    return commentThreadService.countCommentsByStatus(version, "new");
  }

  /**
   * Marks a version for deletion.
   *
   * @param versionId the version id to delete
   * @return the version marked as deleted
   */
  public Version deleteVersion(Integer versionId) {
    // Soft delete. The row stays with isDeleted set, so findDeletedVersions still returns it until
    // purgeVersion removes it. Comments, assistant data, ratings and the search index are removed
    // now. Pages and analytics are kept.
    Version version = findVersionById(versionId);
    commentThreadService.deleteCommentsOfVersion(version);
    // The flag is only persisted by the save at the end. The class is @Transactional, so the flag
    // and the deletions commit or roll back together.
    version.setIsDeleted(true);
    assistantIndexService.deleteByVersion(version);
    assistantCleanupService.deleteByVersion(version);
    List<SitePage> pages = sitePageService.findPagesByVersion(version);
    // Ratings are deleted by page id, so the ids are collected first. A version with no pages
    // yields an empty list.
    List<Long> pId = new ArrayList<>();
    for(SitePage p : pages) {
      pId.add(p.getId());
    }
    pageRatingService.deletePageRatings(pId);
    // This also nulls the version's search index reference, and the save below persists that.
    clearSearchIndex(version);
    return versionRepository.save(version);
  }
  
  /**
   * Clear this version from the search index.
   */
  public void clearSearchIndex(Version v) {
    Integer versionId = v.getVersionId();
    // Nothing happens when the version holds no search index reference.
    if(v.getSearchIndex() != null) {
      searchIndexService.deleteIndex(versionId);
      textSearchIndexRepository.deleteByVersionVersionId(versionId);
      // Clearing the reference means a second call deletes nothing.
      v.setSearchIndex(null);
    }
  }

  /**
   * Delete the provided version from the DB
   *
   * @param versionId the id of the version to delete
   * @return the deleted version
   */
  public Version purgeVersion(Integer versionId) {
    // Hard delete. Analytics and ratings are looked up through these pages, so they run before
    // deletePagesOfVersion. The version row goes last, after everything that belongs to it.
    Version version = findVersionById(versionId);
    List<SitePage> pages = sitePageService.findPagesByVersion(version);
    // Clears out all the analytics data of the version's pages.
    analyticsService.deletePageAnalytics(pages);
    commentThreadService.deleteCommentsOfVersion(version);
    List<Long> pId = new ArrayList<>();
    for(SitePage p : pages) {
      pId.add(p.getId());
    }
    pageRatingService.deletePageRatings(pId);
    sitePageService.deletePagesOfVersion(version);
    assistantIndexService.deleteByVersion(version);
    assistantCleanupService.deleteByVersion(version);
    versionRepository.delete(version);
    // The returned entity is no longer in the database.
    return version;
  }

  /**
   * Updates a version.
   *
   * @param v           the new versionRequest
   * @param oldVersion  the old versionRequest value
   * @return the updated version
   */
  public Version updateVersion(Version v, String oldVersion) {
    // Find the version to update
    Version version = findVersionById(v.getVersionId());

    // Detect duplicate versions
    if (isDuplicateVersion(version, v.getVersion())) {
      // The duplicate check uses the stored version, so its own id is excluded and keeping the
      // same name is allowed. The error is tied to the "version" field and carries the rejected
      // name.
      InputValidationError iv = new InputValidationError("version",
          ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageID(),
          ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageContent(), "Duplicate",
          null, v.getVersion());
      throw new InputValidationException(iv);
    }
    // Set the new values
    version.setVersion(v.getVersion());
    // Every field is copied as given, so a null or false in v replaces the stored value.
    version.setInstallDate(v.getInstallDate());
    version.setOlderVersions(v.getOlderVersions());
    version.setAllVersions(v.getAllVersions());
    version.setMinVisibleVersion(v.getMinVisibleVersion());
    version.setTextSearchEnabled(v.isTextSearchEnabled());
    version.setSemanticSearchEnabled(v.isSemanticSearchEnabled());
    version.setFeedbackComponentInstallationDebugModeEnabled(v.isFeedbackComponentInstallationDebugModeEnabled());
    version.setChatBotEnabled(v.isChatBotEnabled());
    version.setSearchSummaryEnabled(v.isSearchSummaryEnabled());
    version.setChatBotDebugModeEnabled(v.isChatBotDebugModeEnabled());

    // Update its baseUrls
    List baseURLList = baseUrlService.saveBaseUrls(version, v.getBaseURLs(), oldVersion);
    // The list is emptied and refilled in place, so the entity keeps the same collection object.
    version.getBaseURLs().clear();
    version.getBaseURLs().addAll(baseURLList);

    // Return the updated version
    return versionRepository.save(version);
  }

  /**
   * Wrapper for the save operation
   *
   * @param version the version to save
   * @return the updated version
   */
  public Version saveVersion(Version version) {
    return versionRepository.save(version);
  }

  /**
   * Adds a versionRequest to the given site.
   *
   * @param version the version to add
   */
  public Version createVersion(Version version) {

    // Detect duplicate versions.
    if (isDuplicateVersion(version, version.getVersion())) {
      // The duplicate check runs before the missing-value checks. A duplicate name is therefore
      // reported even when base URLs are also missing.
      InputValidationError iv = new InputValidationError("version",
          ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageID(),
          ApiErrorMessage.DUPLICATE_SITE_VERSION_VALUE.getMessageContent(), "Duplicate",
          null, version.getVersion());
      throw new InputValidationException(iv);
    }

    // Check if we have no versionRequest and no baseUrl
    else if (version.getVersion() == null
        || version.getVersion().isEmpty()
        || version.getBaseURLs() == null
        || version.getBaseURLs().isEmpty()) {

      // Case 1: We have a versionRequest value missing
      if (version.getVersion() == null
          || version.getVersion().isEmpty()) {
        // An empty string counts as missing. When both values are missing, only the version error
        // is reported.
        throw new BadRequestException(ApiErrorMessage.DEPLOYMENT_MISSING_VERSION_VALUE);
      }

      // Case 2: We have a baseUrl missing
      else if (version.getBaseURLs() == null
          || version.getBaseURLs().isEmpty()) {
        throw new BadRequestException(ApiErrorMessage.DEPLOYMENT_MISSING_BASE_URL_VALUE);
      }
    }

    /// Return the new version
    return saveVersion(version);
  }

  /**
   * Finds out if a version with a certain id exists in the database
   *
   * @param versionId the id of the version
   * @return true if the version exists
   */
  public boolean existsVersion(Integer versionId) {
    return versionRepository.existsById(versionId);
  }

  /**
   * Retrieves all the versions of an organization.
   *
   * @param organizationId the provided organizationId
   * @return a list with all the versions of the organization.
   */
  public List<Version> listVersionsByOrganization(Integer organizationId) {

    // Both sites and versions are filtered to non-deleted ones, with one query per site. An
    // organization without active sites gives an empty list.
    List<Version> versions = new ArrayList<>();
    Collection<Site> sites = siteRepository.findByOrganizationIdAndIsDeleted(organizationId, false);

    for (Site s : sites) {
      Collection<Version> currentVersions = versionRepository.findBySiteAndIsDeleted(s, false);
      versions.addAll(currentVersions);
    }

    return versions;
  }
  
  /**
   * Retrieves all the versions marked for deletion.
   * 
   * @return The versions.
   */
  public List<Version> findDeletedVersions() {
    // These are the versions soft-deleted by deleteVersion that have not yet been purged.
    return versionRepository.findByIsDeletedTrue();
  }
}
