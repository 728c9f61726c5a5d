/*
 * Coordinates text search indexes between the local database and the remote search client. A
 * version's stored TextSearchIndex row is looked up by version id, and its searchIndex value is
 * the id the remote service uses. Most operations first resolve that row and then call the client
 * with it. Admin operations take a version id, while token-based operations read the token's
 * DEPLOYMENT_ID claim as the version id and turn decoding failures into BadRequestException.
 * Status answers combine the remote index status with the schedule period through the converter.
 */
package com.valtevik.webhelp.feedback.search;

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
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.openai.OpenAiClient;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.search.otss.CompletionResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.IndexStatus;
import com.valtevik.webhelp.feedback.search.otss.IndexStatusResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchFacetDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchRequestDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.TextSearchClient;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.List;
import java.util.Optional;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class TextSearchService {

  private static final Logger logger = LoggerFactory.getLogger(TextSearchService.class);

  @Autowired
  private TokenService tokenService;

  @Autowired
  private TextSearchIndexRepository indexRepository;

  @Autowired
  private TextSearchIndexDTOConverter converter;

  @Autowired
  private TextSearchClient textSearchClient;

  @Autowired
  private VersionService versionService;

  @Autowired
  private OrganizationService organizationService;

  /**
   * Used only to look up an organization's OpenAI connection details, which may be absent.
   */
  @Autowired
  private OpenAiClient openAIConnectionService;

  /**
   * Retrieve the index information.
   * 
   * @param versionId The version's identifier.
   */
  @Transactional
  public TextSearchIndexDTO getIndexInfo(int versionId) {
    // A missing row means no index was created for the version. In that case no remote call is
    // made and NOT_CREATED is returned.
    TextSearchIndex index = indexRepository.findByVersionVersionId(versionId).orElse(null);
    TextSearchIndexDTO result;
    if (index != null) {
      // Remote status and schedule period are fetched on every call, so the answer reflects the
      // search service rather than stored data.
      IndexStatusResponseDTO indexStatus = textSearchClient.getIndexStatus(index.getSearchIndex());
      Integer automaticIndexingTriggerPeriod = textSearchClient.getSchedulePeriod();
      result = converter.convertFrom(index, indexStatus, automaticIndexingTriggerPeriod);
    } else {
      result = converter.convertFrom(null, IndexStatus.NOT_CREATED);
    }
    return result;
  }

  /**
   * Returns null, not an exception, when the version has no index.
   */
  public TextSearchIndex findIndex(int versionId) {
    return indexRepository.findByVersionVersionId(versionId).orElse(null);
  }

  /**
   * Creates the search index and enables semantic search if it is enabled.
   * 
   * @param versionId The version ID.
   * @return a TextSearchIndexDTO containing the index id and other details
   */
  @Transactional
  public TextSearchIndexDTO createIndex(int versionId) {
    Version version = versionService.findVersionById(versionId);
    // The first base URL flagged as default is the one indexed; without one, the method stops
    // before any remote call.
    BaseUrl defaultBaseUrl = version.getBaseURLs().stream()
        .filter(BaseUrl::getIsDefault)
        .findFirst()
        .orElseThrow(() -> new EntityNotFoundException(
            ApiErrorMessage.DEFAULT_BASE_URL_NOT_FOUND));
    Integer organizationId = version.getSite().getOrganizationId();
    Organization organization = organizationService.getOrganizationById(organizationId)
        .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    // Missing connection details are passed to the client as null rather than stopping creation.
    OpenAIConnectionDetails openAIConnection = openAIConnectionService
        .findConnectionDetails(organization.getId())
        .orElse(null);
    // The remote index is created first because its returned id is needed to build the local
    // entity.
    Long searchIndexId = textSearchClient.createIndex(defaultBaseUrl.getUrl(),
            version.getTextSearchLanguage(),
            version.isSemanticSearchEnabled(),
        openAIConnection);
    
    // The index row is saved before the version references it, and the version is then saved with
    // that link.
    TextSearchIndex index = new TextSearchIndex(version, searchIndexId);
    indexRepository.save(index);
    version.setSearchIndex(index);
    versionService.saveVersion(version);

    // Builds the same kind of result as getIndexInfo, using the status just read for the new
    // remote id.
    IndexStatusResponseDTO indexStatus = textSearchClient.getIndexStatus(searchIndexId);
    Integer automaticIndexingTriggerPeriod = textSearchClient.getSchedulePeriod();
    return converter.convertFrom(index, indexStatus, automaticIndexingTriggerPeriod);
  }

  /**
   * Update the index.
   * 
   * @param versionId The version's identifier.
   * 
   * @return a TextSearchIndexDTO with all the latest information about the index.
   */
  @Transactional
  public TextSearchIndexDTO rebuildIndex(int versionId) {
    // Rebuilding needs an existing index; otherwise EntityNotFoundException is thrown before any
    // version or organization lookup.
    TextSearchIndex index = indexRepository.findByVersionVersionId(versionId)
        .orElseThrow(() -> new EntityNotFoundException(
        ApiErrorMessage.INDEX_NOT_FOUND));

    Version version = versionService.findVersionById(versionId);
    Integer organizationId = version.getSite().getOrganizationId();
    Organization organization = organizationService.getOrganizationById(organizationId)
        .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    OpenAIConnectionDetails openAIConnection = openAIConnectionService
        .findConnectionDetails(organization.getId())
        .orElse(null);

    // The remote id stays the same. Language, semantic flag and connection details are sent again,
    // read from the current version and organization, so changes to those settings take effect
    // here.
    textSearchClient.updateIndex(
            index.getSearchIndex(),
            version.getTextSearchLanguage(),
            version.isSemanticSearchEnabled(),
        openAIConnection
    );

    IndexStatusResponseDTO indexStatus = textSearchClient.getIndexStatus(index.getSearchIndex());
    Integer automaticIndexingTriggerPeriod = textSearchClient.getSchedulePeriod();
    return converter.convertFrom(index, indexStatus, automaticIndexingTriggerPeriod);
  }

  public ResponseEntity<Void> deleteIndex(int versionId) {
    TextSearchIndex index = indexRepository.findByVersionVersionId(versionId)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
    // The local row is deleted before the remote call. Any exception from the remote deletion is
    // caught and logged only at debug level, so it never reaches the caller, who still gets 200.
    indexRepository.deleteById(index.getId());

    try {
      textSearchClient.deleteIndex(index.getSearchIndex());
    } catch (Exception e) {
      logger.debug("Index deletion request failed!", e);
    }

    return ResponseEntity.ok().build();
  }

  public SearchResponseDTO search(int versionId, SearchRequestDTO searchRequest) {
    // Throws EntityNotFoundException when the version has no index.
    TextSearchIndex index = indexRepository.findByVersionVersionId(versionId)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));
    return textSearchClient.search(index.getSearchIndex(), searchRequest);
  }

  public SearchResponseDTO searchByToken(String token, SearchRequestDTO searchRequest) {
    try {
      // The DEPLOYMENT_ID claim is taken as the version id; a missing claim raises
      // InvalidApplicationTokenException instead of reaching the search.
      Integer versionId = Optional.ofNullable((Integer) tokenService.decodeToken(token).getClaim(ClaimName.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      return search(versionId, searchRequest);
    } catch (TokenDecodingException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      // Only decoding failures become this generic BadRequestException. The original cause is
      // logged at debug level but not attached.
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

  /**
   * Get the current search facets saved at indexing time.
   * 
   * @param token The application token.
   * 
   * @return the search facets
   */
  public List<SearchFacetDTO> getFacets(String token) {
    try {
      Integer versionId = Optional.ofNullable((Integer) tokenService.decodeToken(token).getClaim(ClaimName.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      // Facets belong to the remote index, so a version without one gives EntityNotFoundException.
      TextSearchIndex index = indexRepository.findByVersionVersionId(versionId)
          .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));

      return textSearchClient.getFacets(index.getSearchIndex());
    } catch (TokenDecodingException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

  /**
   * Get text search options.
   * 
   * @param token The application token.
   * 
   * @return the text search options, including summary toggle.
   */
  public SearchOptionsDTO getSearchOptions(String token) {
    // Both flags start false and stay false when the search client reports itself disabled. In
    // that case the token is never decoded, so even an invalid token gets a normal answer.
    boolean isTextSearchEnabled = false;
    boolean isSearchSummaryEnabled = false;
    if (textSearchClient.isEnabled()) {
      try {
        Integer versionId = Optional.ofNullable((Integer) tokenService.decodeToken(token).getClaim(ClaimName.DEPLOYMENT_ID))
            .orElseThrow(() -> new InvalidApplicationTokenException(null));
        Version version = versionService.findVersionById(versionId);
        isTextSearchEnabled = version.isTextSearchEnabled();
        // Summary is reported only when text search is on: a version with search off and summary
        // on yields false, false.
        if (!isTextSearchEnabled) {
          isSearchSummaryEnabled = false;
        } else {
          isSearchSummaryEnabled = version.isSearchSummaryEnabled();
        }

      } catch (TokenDecodingException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("Cannot decode token.", e);
        }
        // Unlike searchByToken, the decoding exception is passed on as the cause.
        throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
      }
    }

    return new SearchOptionsDTO(isTextSearchEnabled, isSearchSummaryEnabled);
  }

  /**
   * Get the completion results.
   * 
   * @param query The user query.
   * @param token The application token.
   * @return the completion results.
   */
  public List<CompletionResponseDTO> getAutocompleteSuggestions(String query, String token) {
    try {
      Integer versionId = Optional.ofNullable((Integer) tokenService.decodeToken(token).getClaim(ClaimName.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      // Completion requires an existing index for the token's version.
      TextSearchIndex index = indexRepository.findByVersionVersionId(versionId)
          .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.INDEX_NOT_FOUND));

      return textSearchClient.getCompletionResults(query, index.getSearchIndex());
    } catch (TokenDecodingException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot decode token.", e);
      }
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
    }
  }

  /**
   * Passed straight through from the client, with no version or token involved.
   */
  public List<String> getLanguages() {
    return textSearchClient.getLanguages();
  }
  
  /**
   * The status of the index is reloaded by rebuilding the search index in the OTSS.
   * If there is no index, it will return NOT_CREATED.
   * 
   * @param versionId The version's identifier.
   * 
   * @return a representation of the latest status with other pertinent data.
   */
  @Transactional
  public TextSearchIndexDTO getIndexStatus(int versionId) {
    // An existing index is rebuilt through rebuildIndex, so each call sends an update to the
    // search service. Only a missing index returns NOT_CREATED without any remote call.
    boolean indexExists = indexRepository.findByVersionVersionId(versionId).isPresent();
    return indexExists ? rebuildIndex(versionId) : converter.convertFrom(null, IndexStatus.NOT_CREATED);
  }

  /**
   * Reflects the client's enabled state, not any version's own setting.
   */
  public boolean isSearchEnabled() {
    return textSearchClient.isEnabled();
  }

  /**
   * Clear the index cache.
   * @param versionId Version id.
   */
  public void clearIndexCache(int versionId) {
    // With no index nothing happens; otherwise the only remote call is disableAutomaticIndexing
    // for that index id.
    indexRepository.findByVersionVersionId(versionId).ifPresent(index -> {
      textSearchClient.disableAutomaticIndexing(index.getSearchIndex());
    });
  }

}
