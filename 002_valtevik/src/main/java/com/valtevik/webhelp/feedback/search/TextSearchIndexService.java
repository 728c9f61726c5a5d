package com.valtevik.webhelp.feedback.search;

import static java.util.Optional.ofNullable;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.TextSearchIndex;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.TextSearchIndexRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.search.otss.CompletionResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.IndexSemanticSearchDTO;
import com.valtevik.webhelp.feedback.search.otss.IndexStatusResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.IndexStatus;
import com.valtevik.webhelp.feedback.search.otss.SearchDocument;
import com.valtevik.webhelp.feedback.search.otss.SearchFacetDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchRequestDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.OtssClient;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.web.ClientIpResolver;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Service for managing text search indices.
 */
@Service
public class TextSearchIndexService {

  private static final Logger logger = LoggerFactory.getLogger(TextSearchIndexService.class);

  // Per-version locks to serialize both GET and CREATE operations for a given version
  private final ConcurrentHashMap<Integer, ReentrantLock> locksByVersion = new ConcurrentHashMap<Integer, ReentrantLock>();

  @Autowired
  private TokenService tokenService;

  /** Repository used to access text search indices from the database. */
  @Autowired
  private TextSearchIndexRepository textSearchIndexRepository;

  /** Converter for transforming TextSearchIndex entities to DTOs. */
  @Autowired
  private TextSearchIndexDTOConverter textSearchIndexDTOConverter;

  /** Client for interacting with the OTSS service. */
  @Autowired
  private OtssClient otssClient;

  /** Service for managing versions. */
  @Autowired
  private VersionService versionService;

  /** Service for managing organizations. */
  @Autowired
  private OrganizationService organizationService;

  /** Service for managing OpenAI connection details. */
  @Autowired
  private OpenAIConnectionDetailsService openAIConnectionService;

  /**
   * There is one lock per version ID, created on first use. computeIfAbsent gives concurrent
   * callers for the same ID the same instance.
   */
  private ReentrantLock lockFor(int versionID) {
    return locksByVersion.computeIfAbsent(versionID, k -> new ReentrantLock());
  }

  /** Remove the lock only if there are no queued threads. Reduces map growth. */
  private void releaseLockIfIdle(int versionID) {
    // The entry is dropped only when no thread is queued on this lock, so queued waiters and the
    // next caller keep sharing it. Once it is dropped, the next lockFor call creates a fresh lock.
    locksByVersion.computeIfPresent(versionID, (k, v) -> v.hasQueuedThreads() ? v : null);
  }

  /**
   * Retrieves a TextSearchIndexDTO for a given version ID.
   * If no index is found, a DTO with the NOT_CREATED status is returned.
   *
   * @param versionID The version ID.
   * @return The TextSearchIndexDTO for the given version ID.
   */
  @Transactional
  public TextSearchIndexDTO getIndexDTOByVersion(final int versionID) {
    // This path only reads and takes no version lock, so it can run while createIndexIfAbsent is
    // creating the same index.
    Optional<TextSearchIndex> optTextSearchIndex = textSearchIndexRepository.findByVersionVersionId(versionID);

    TextSearchIndexDTO textSearchIndexDTO;
    if (optTextSearchIndex.isPresent()) {
      TextSearchIndex textSearchIndex = optTextSearchIndex.get();
      // Status and trigger period are fetched from OTSS on every call, not taken from the
      // database.
      IndexStatusResponseDTO indexStatusResponse = otssClient.getIndexStatus(textSearchIndex.getSearchIndex());
      Integer automaticIndexingTriggerPeriod = otssClient.getAutomaticIndexingTriggerPeriod();
      textSearchIndexDTO = textSearchIndexDTOConverter.convertFrom(textSearchIndex, indexStatusResponse,
          automaticIndexingTriggerPeriod);
    } else {
      // With no index, the DTO has status NOT_CREATED, a null searchIndex, language "en", trigger
      // period 0 and lastIndexedDate 0.
      textSearchIndexDTO = textSearchIndexDTOConverter.convertFrom(null, IndexStatus.NOT_CREATED);
    }
    return textSearchIndexDTO;
  }

  /**
   * Downloads the index file for a given version ID.
   *
   * @param versionID The version ID.
   * @return A ResponseEntity containing the index file as a ByteArrayResource.
   */
  public ResponseEntity<ByteArrayResource> downloadIndexFile(int versionID) {
    // A missing index is reported as INDEX_NOT_FOUND rather than as an empty response.
    TextSearchIndex textSearchIndex = textSearchIndexRepository.findByVersionVersionId(versionID)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
    return otssClient.downloadIndex(textSearchIndex.getSearchIndex());
  }

  /**
   * Find an index for a certain version.
   *
   * @param versionID The version ID
   * @return The textSearchIndexEntity or <code>null</code> if the index doesn't exist.
   */
  public TextSearchIndex findIndexByVersion(int versionID) {
    return textSearchIndexRepository.findByVersionVersionId(versionID).orElse(null);
  }

  /**
   * Retrieves an existing TextSearchIndex for the given version ID, or creates one if necessary.
   *
   * @param versionID The version ID.
   * @return The TextSearchIndexDTO for the given version ID.
   */
  @Transactional
  public TextSearchIndexDTO getOrCreateIndex(int versionID) {
    // This delegates directly; the lock and the create logic live in createIndexIfAbsent.
    return createIndexIfAbsent(versionID);
  }

  /**
   * Creates a text search index for a version if it doesn't already exist.
   *
   * @param versionID The ID of the version.
   * @return The DTO representing the created or existing index.
   */
  @Transactional
  public TextSearchIndexDTO createIndexIfAbsent(int versionID) {
    // The per-version lock makes the lookup and the remote creation one step, so two concurrent
    // callers for the same version cannot each create an OTSS index.
    ReentrantLock lock = lockFor(versionID);
    lock.lock();
    while (locksByVersion.get(versionID) != lock) {
      // The entry was dropped before this thread queued; retry with the current lock.
      lock.unlock();
      lock = lockFor(versionID);
      lock.lock();
    }
    try {
      // An index already recorded in the database is returned with its current OTSS status, and
      // nothing is created.
      TextSearchIndex existing = textSearchIndexRepository.findByVersionVersionId(versionID).orElse(null);
      if (existing != null) {
        IndexStatusResponseDTO status = otssClient.getIndexStatus(existing.getSearchIndex());
        Integer triggerPeriodInMinutes = otssClient.getAutomaticIndexingTriggerPeriod();
        return textSearchIndexDTOConverter.convertFrom(existing, status, triggerPeriodInMinutes);
      }
      // Fetch required entities
      Version version = versionService.findVersionById(versionID);
      // Creation requires a base URL flagged as default. Without one, nothing is sent to OTSS.
      BaseUrl defaultBaseUrl = version.getBaseURLs().stream().filter(BaseUrl::getIsDefault).findFirst()
          .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.DEFAULT_BASE_URL_NOT_FOUND));

      Integer organizationID = version.getSite().getOrganizationId();
      // This fails with ORGANIZATION_NOT_FOUND before any OTSS call. The organization's ID is what
      // locates the connection details.
      Organization organization = organizationService.getOrganizationById(organizationID)
          .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

      // Connection details are optional, and null is passed on when the organization has none.
      OpenAIConnectionDetails ck = openAIConnectionService.findConnectionDetails(organization.getId()).orElse(null);
      // The database row is written only after OTSS returns an index ID, so if this call throws,
      // no local index is recorded.
      Long createdIndex = otssClient.createIndex(defaultBaseUrl.getUrl(), version.getTextSearchLanguage(),
          version.isSemanticSearchEnabled(), ck);
      // The index entity is saved first, then attached to the version, and then the version is
      // saved, so the version refers to a persisted index.
      TextSearchIndex entity = new TextSearchIndex(version, createdIndex);
      textSearchIndexRepository.save(entity);
      version.setSearchIndex(entity);
      versionService.saveVersion(version);// Save only if the request was successful
      // Status is read back from OTSS for the new index before returning.
      IndexStatusResponseDTO status = otssClient.getIndexStatus(createdIndex);
      Integer triggerPeriodInMinutes = otssClient.getAutomaticIndexingTriggerPeriod();
      return textSearchIndexDTOConverter.convertFrom(entity, status, triggerPeriodInMinutes);
    } finally {
      // Map cleanup runs before unlock, while this thread still owns the lock, so hasQueuedThreads
      // sees the threads waiting on this same lock.
      if (TransactionSynchronizationManager.isSynchronizationActive()) {
        // Hold the lock until the transaction completes, so waiters see the committed row.
        final ReentrantLock held = lock;
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
          @Override
          public void afterCompletion(int status) {
            releaseLockIfIdle(versionID);
            held.unlock();
          }
        });
      } else {
        releaseLockIfIdle(versionID);
        lock.unlock();
      }
    }
  }

  /**
   * Triggers a rebuild/update of an existing index for a version.
   *
   * @param versionID The version ID.
   * @return The TextSearchIndexDTO for the updated index.
   */
  @Transactional
  public TextSearchIndexDTO rebuildIndex(int versionID) {
    // This requires an existing index. Unlike createIndexIfAbsent, it takes no version lock.
    TextSearchIndex index = textSearchIndexRepository.findByVersionVersionId(versionID)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
    Version version = versionService.findVersionById(versionID);
    Integer organizationID = version.getSite().getOrganizationId();
    Organization organization = organizationService.getOrganizationById(organizationID)
        .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

    OpenAIConnectionDetails ck = openAIConnectionService.findConnectionDetails(organization.getId()).orElse(null);
    // The version's current language, semantic search flag and connection details are sent to OTSS
    // for the existing index ID.
    otssClient.updateIndex(index.getSearchIndex(), version.getTextSearchLanguage(), version.isSemanticSearchEnabled(),
        ck);
    IndexStatusResponseDTO status = otssClient.getIndexStatus(index.getSearchIndex());
    Integer triggerPeriodInMinutes = otssClient.getAutomaticIndexingTriggerPeriod();
    return textSearchIndexDTOConverter.convertFrom(index, status, triggerPeriodInMinutes);
  }

  /**
   * Deletes the text search index for the given version ID.
   *
   * @param versionID The version ID.
   */
  public ResponseEntity<Void> deleteIndex(int versionID) {
    TextSearchIndex index = textSearchIndexRepository.findByVersionVersionId(versionID)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
    // Delete locally; the version lets go of the index first, or its cascade would keep it.
    index.getVersion().setSearchIndex(null);
    textSearchIndexRepository.deleteById(index.getId());
    // The local deletion stays in place even when the remote request fails, and the response is
    // still 200 OK.
    try {
      // Try to delete remotely
      otssClient.deleteIndex(index.getSearchIndex());
    } catch (Exception e) {
      // Ignore if the deletion request fails
      logger.debug("Index deletion request failed!", e);
    }
    return ResponseEntity.ok().build();
  }

  /**
   * Searches the text search index for the given version ID using the provided search request.
   * Filters out fields from the search results based on the IndexFields property.
   *
   * @param versionID The version ID.
   * @param request   The search request.
   * @return The filtered SearchResponseDTO.
   * @throws EntityNotFoundException If the text search index is not found for the given version ID.
   */
  public SearchResponseDTO searchWithFieldFilter(int versionID, final SearchRequestDTO request) {
    // Throws INDEX_NOT_FOUND when the version has no index, and OTSS is not queried in that case.
    TextSearchIndex index = textSearchIndexRepository.findByVersionVersionId(versionID)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
    SearchResponseDTO resp = otssClient.search(index.getSearchIndex(), request);
    // Null or empty indexFields means no filtering, so all fields are returned.
    if (request.getIndexFields() != null && !request.getIndexFields().isEmpty()) {
      for (SearchDocument searchResult : resp.getDocuments()) {
        Map<String, String> fields = searchResult.getFields();
        // Unwanted keys are collected first and removed afterwards, because removing from the map
        // while streaming its keySet can throw ConcurrentModificationException. The field maps of
        // the response are edited in place.
        Set<String> unwantedFields = fields.keySet().stream()
            .filter(field -> !request.getIndexFields().contains(field)).collect(Collectors.toSet());
        for (String unwantedField : unwantedFields) {
          fields.remove(unwantedField);
        }
      }
    }

    return resp;
  }

  /**
   * Performs a search using the provided token and search request.
   *
   * @param token          The token to authenticate the request.
   * @param searchRequest  The search request.
   * @return The SearchResponseDTO containing the search results.
   * @throws BadRequestException If the token cannot be decoded or the deployment ID is invalid.
   */
  public SearchResponseDTO searchByToken(String token, final SearchRequestDTO searchRequest) {
    // A token without the DEPLOYMENT_ID claim raises InvalidApplicationTokenException, which passes
    // through. Only decode failures become the generic error.
    try {
      // Get the deployment ID from the token
      Integer deploymentID = ofNullable(tokenService.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));

      // The deployment ID from the token is used directly as the version ID for the index lookup.
      return searchWithFieldFilter(deploymentID, searchRequest);
    } catch (TokenDecodeException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      // The decode cause is logged at debug level only, and the caller gets a generic message
      // without it.
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

  /**
   * Retrieves search facets for the versionID associated with the provided deployment token.
   *
   * @param token The deployment token containing the versionID.
   * @return A list of SearchFacetDTO containing the facets for the versionID.
   * @throws EntityNotFoundException If the text search index is not found for the given versionID.
   * @throws BadRequestException            If the token cannot be decoded or the deployment ID is invalid.
   */
  public List<SearchFacetDTO> getSearchFacets(String token) {
    try {
      Integer deploymentID = ofNullable(tokenService.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      // The deployment ID is looked up as a version ID, as in searchByToken.
      TextSearchIndex index = textSearchIndexRepository.findByVersionVersionId(deploymentID)
          .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
      return otssClient.getFacets(index.getSearchIndex());
    } catch (TokenDecodeException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

  /**
   * Downloads the index file associated with the deployment ID from the provided token.
   *
   * @param token The deployment token containing the deployment ID.
   * @return A ResponseEntity containing the index file as a ByteArrayResource.
   * @throws EntityNotFoundException If the text search index is not found for the given deployment ID.
   * @throws BadRequestException            If the token cannot be decoded or the deployment ID is invalid.
   */
  public ResponseEntity<ByteArrayResource> downloadIndexByToken(String token) {
    try {
      Integer deploymentID = ofNullable(tokenService.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      TextSearchIndex index = textSearchIndexRepository.findByVersionVersionId(deploymentID)
          .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
      return otssClient.downloadIndex(index.getSearchIndex());
    } catch (TokenDecodeException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

  /**
   * Retrieves the search options for the given deployment token and site URL.
   *
   * @param token   The deployment token.
   * @param siteUrl The site URL.
   * @return The SearchOptionsDTO containing the search options.
   */
  public SearchOptionsDTO getSearchOptions(String token, String siteUrl) {

    // All three stay false when OTSS is unavailable. The token is then not decoded at all, so an
    // invalid token yields all-false options rather than an error.
    boolean isTextSearchEnabled = false;
    boolean isSearchSummaryEnabled = false;
    boolean isValidSiteBaseUrl = false;

    if (otssClient.isAvailable()) {

      try {
        // Get the deployment ID from the token
        Integer deploymentID = ofNullable(tokenService.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID))
            .orElseThrow(() -> new InvalidApplicationTokenException(null));

        Version version = versionService.findVersionById(deploymentID);
        isTextSearchEnabled = version.isTextSearchEnabled();
        // Summary is reported only when text search is enabled, whatever the version's own summary
        // flag says.
        isSearchSummaryEnabled = isTextSearchEnabled ? version.isSearchSummaryEnabled() : false;

        // The site base URL is checked against the default base URL of the version.
        String telemetryBaseUrl = version.getDefaultBaseUrl().map(u -> u.getUrl()).orElse(null);
        // telemetryBaseUrl is null when the version has no default base URL, and the result then
        // rests on how isPathPrefix treats null.
        isValidSiteBaseUrl = ClientIpResolver.isPathPrefix(telemetryBaseUrl, siteUrl);
      } catch (TokenDecodeException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("Cannot decode token.", e);
        }
        // Unlike searchByToken, this keeps the decode exception as the cause.
        throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
      }

    }

    return new SearchOptionsDTO(isTextSearchEnabled, isSearchSummaryEnabled, isValidSiteBaseUrl);
  }

  /**
   * Retrieves the search completions for the given input and deployment token.
   *
   * @param input The input string.
   * @param token The deployment token.
   * @return The list of completions.
   */
  public List<CompletionResponseDTO> getCompletions(String input, String token) {
    try {
      // Get the deployment ID from the token
      Integer deploymentID = ofNullable(tokenService.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      TextSearchIndex index = textSearchIndexRepository.findByVersionVersionId(deploymentID)
          .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
      return otssClient.getCompletions(input, index.getSearchIndex());
    } catch (TokenDecodeException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
    }
  }

  /**
   * Retrieves the list of languages supported by the text search service.
   *
   * @return The list of supported languages.
   */
  public List<String> getSupportedLanguages() {
    return otssClient.getSupportedLanguages();
  }

  /**
   * Updates the existing TextSearchIndex for the given deployment ID and returns its status.
   * If no index exists, a DTO with the NOT_CREATED status is returned.
   *
   * @param deploymentID The deployment ID.
   * @return The TextSearchIndexDTO for the given deployment ID.
   */
  @Transactional
  public TextSearchIndexDTO getIndexStatus(int deploymentID) {
    // An existing index is rebuilt through rebuildIndex on every status request. Only a missing
    // index gets a read-only NOT_CREATED answer.
    return textSearchIndexRepository.findByVersionVersionId(deploymentID).isPresent()
        ? rebuildIndex(deploymentID)
        : textSearchIndexDTOConverter.convertFrom(null, IndexStatus.NOT_CREATED);
  }

  /**
   * Checks if the OTSS service is available.
   *
   * @return {@code true} if the OTSS service is available, {@code false} otherwise.
   */
  public boolean isSearchServiceAvailable() {
    return otssClient.isAvailable();
  }

  /**
   * Deletes the index files from the OTSS service for a given version.
   * This method retrieves the text search index associated with the provided version ID
   * and deletes it as {@link #deleteIndex(int)} does: the OTSS server deletes its index files and
   * the database row goes too, so that enabling text search again creates a new index.
   *
   * @param versionId The ID of the version whose index files should be deleted.
   */
  public void deleteSearchIndexFiles(int versionId) {
    Optional<TextSearchIndex> textSearchIndexOpt = textSearchIndexRepository.findByVersionVersionId(versionId);
    // With no index, nothing is sent to OTSS.
    textSearchIndexOpt.ifPresent(textSearchIndex -> deleteIndex(versionId));
  }

  /**
   * Retrieves all text search indexes from the repository.
   *
   * @return an iterable collection of all {@link TextSearchIndex} entities.
   */
  public Iterable<TextSearchIndex> getAllIndexes() {
    return textSearchIndexRepository.findAll();
  }

  /**
   * Updates the semantic search settings for all versions of a given organization.
   * This method fetches the organization and its associated OpenAI connection details,
   * generates a token if applicable, and updates the settings for each version's index.
   *
   * @param organizationId the ID of the organization whose semantic search settings need to be refreshed.
   * @throws OrganizationNotFoundException if the organization with the given ID does not exist.
   */
  @Transactional
  public void refreshSemanticSearchSettings(Integer organizationId) {
    // Get organization
    Organization organization = organizationService.getOrganizationById(organizationId)
        .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

    // Get openAI details
    OpenAIConnectionDetails ck = openAIConnectionService.findConnectionDetails(organization.getId()).orElse(null);

    // A token is created only when connection details exist. It stays null otherwise or when
    // encoding fails, and the update still proceeds with the null token.
    String token = null;
    if (ck != null) {
      // Get token
      try {
        token = tokenService.encodeToken(TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION_DB_ID, organizationId));
      } catch (TokenGenerationException e) {
        if (logger.isErrorEnabled()) {
          logger.error("Cannot generate semantic search token.", e);
        }
      }
    }

    // Get all versions and check if they have an index created
    List<IndexSemanticSearchDTO> indicesSemanticSearch = new ArrayList<>();
    // Versions without an index are skipped. Each index gets its version's own semantic flag but
    // the token shared across the organization.
    for (Version version : versionService.listVersionsByOrganization(organizationId)) {
      Optional<TextSearchIndex> otsIndex = textSearchIndexRepository.findByVersionVersionId(version.getVersionId());
      if (otsIndex.isPresent()) {
        TextSearchIndex textSearchIndex = otsIndex.get();
        IndexSemanticSearchDTO indexSemanticSearch = new IndexSemanticSearchDTO(textSearchIndex.getSearchIndex(),
            version.isSemanticSearchEnabled(), token);
        indicesSemanticSearch.add(indexSemanticSearch);
      }
    }

    // Update all indices' semantic search settings
    if (!indicesSemanticSearch.isEmpty()) {
      // No OTSS request is made when none of the organization's versions has an index.
      otssClient.updateSemanticSearchSettings(indicesSemanticSearch);
    }
  }
}
