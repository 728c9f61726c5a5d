package com.valtevik.webhelp.feedback.search.otss;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.search.TextSearchProperties;

import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client that calls the Text Search Server APIs.
 */
@Service
public class OtssClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(OtssClient.class);

  @Autowired
  private TextSearchProperties textSearchProperties;

  @Autowired
  private TokenManager tokenManager;

  @Autowired
  private RestTemplate restTemplate;

  /**
   * Creates an index for a base URL, using the specified language.
   *
   * @param indexBaseUrl The base URL.
   * @param language The documentation language.
   * @param semanticSearchEnabled Flag indicating if the index is semantic search enabled or not
   * @param openAIConnectionDetails The OpenAI connection settings of the organization.
   *                                Can be <code>null</code> if the organization does not use semantic search.
   * 
   * @return The id of the created index. 
   */
  public Long createIndex(String indexBaseUrl, String language, boolean semanticSearchEnabled, OpenAIConnectionDetails openAIConnectionDetails) {

    try {
      final MultiValueMap<String, String> params = new LinkedMultiValueMap<>(1);
      // put() replaces any earlier values for a key, so each parameter appears with exactly the
      // values given here.
      params.put("baseUrl", Stream.of(indexBaseUrl).collect(Collectors.toList()));
      params.put("ignoredElements", Stream.of(textSearchProperties.getIndexingIgnoredElements()).collect(Collectors.toList()));
      params.put("lang", List.of(language));
      params.put("semanticSearchEnabled", List.of(String.valueOf(semanticSearchEnabled)));
      
      // The token depends only on the connection details being present, not on the
      // semanticSearchEnabled flag, so a disabled index can still get a token.
      if (openAIConnectionDetails != null) {
        addSemanticSearchToken(openAIConnectionDetails.getOrganizationId(), params);
      }
      
      // The returned id is whatever body the server sends and can be null if the response has
      // none.
      return restTemplate.postForEntity(
          buildUrl("/indexes/html", params),
          HttpEntity.EMPTY,
          Long.class)
          .getBody();

    } catch (Exception e) {
      // Any failure in this block is converted, including errors raised while building the URL,
      // not just HTTP errors.
      throw toApiException(e);
    }
  }

  /**
   * Generates a token and adds it as a parameter.
   * 
   * @param orgDbId   Id of the organization 
   * @param params    Map of API parameters.
   */
  private void addSemanticSearchToken(Integer orgDbId, final MultiValueMap<String, String> params) {
    try {
      // When the token cannot be generated, the failure is only logged and the request still goes
      // out, just without the semanticSearchToken parameter.
      String token = tokenManager.encodeToken(TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION_DB_ID, orgDbId));
      params.put("semanticSearchToken", List.of(token));
    } catch (TokenGenerationException e) {
      if (LOGGER.isErrorEnabled()) {
        LOGGER.error("Semantic search token could not be generated.", e);
      }
    }
  }

  /**
   * Convert the exception to an appropiate API exception with a proper HTTP status, code and message.
   * 
   * @param exception The exception.
   * 
   * @return The API exception.
   */
  private ApiErrorException toApiException(Exception exception) {

    // The original exception is logged here because callers only see the converted
    // ApiErrorException.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(exception.getMessage(), exception);
    }

    // The order of checks matters. A response from the server keeps its own HTTP status and body.
    // Only failures with no response fall through to the I/O and generic branches.
    if (exception instanceof RestClientResponseException) {
      RestClientResponseException ex = (RestClientResponseException) exception;

      return new ApiErrorException(
          ex.getStatusCode(),
          ApiErrorCode.TEXT_SEARCH_SERVER_HTTP_ERROR,
          new ApiErrorMessage("text_search_server_http_error", ex.getResponseBodyAsString()),
          exception);

    } else if (exception instanceof ResourceAccessException) {
      ResourceAccessException ex = (ResourceAccessException) exception;

      // contains() searches the whole cause chain. A refused connection maps to 503, while other
      // I/O failures such as timeouts map to 500.
      if (ex.contains(ConnectException.class)) {
        return new ApiErrorException(
            HttpStatus.SERVICE_UNAVAILABLE,
            ApiErrorCode.TEXT_SEARCH_SERVER_CONNECTION_ERROR,
            ApiErrorMessage.TEXT_SEARCH_SERVER_CONNECTION_EXCEPTION,
            exception);

      } else {
        return new ApiErrorException(
            HttpStatus.INTERNAL_SERVER_ERROR,
            ApiErrorCode.TEXT_SEARCH_SERVER_RESOURCE_ERROR,
            ApiErrorMessage.TEXT_SEARCH_SERVER_RESOURCE_EXCEPTION,
            exception);
      }
    }

    return new ApiErrorException(
        HttpStatus.INTERNAL_SERVER_ERROR,
        ApiErrorCode.TEXT_SEARCH_SERVER_GENERIC_ERROR,
        ApiErrorMessage.TEXT_SEARCH_SERVER_GENERIC_ERROR_EXCEPTION,
        exception);
  }

  /**
   * Executes a search with the specified search parameters.
   *
   * @param indexId       The index id.
   * @param searchRequest The search parameters.
   *
   * @return The search results.
   */
  public SearchResponseDTO search(Long indexId, SearchRequestDTO searchRequest) {

    try {
      MultiValueMap<String, String> params = toQueryParams(searchRequest);

      return restTemplate.postForEntity(
          buildUrl(MessageFormat.format("search/html/{0}", String.valueOf(indexId)), params),
          HttpEntity.EMPTY,
          SearchResponseDTO.class)
          .getBody();

    } catch (Exception e) {
      throw toApiException(e);
    }
  }

  /**
   * Convert the fields from a search request DTO to a map of query parameters.
   * 
   * @param searchRequest The search request.
   * 
   * @return A map with query parameters.
   */
  private static MultiValueMap<String, String> toQueryParams(SearchRequestDTO searchRequest) {
    // LinkedMultiValueMap keeps insertion order, so the query string lists parameters in the order
    // they are put. The initial capacity is only a sizing hint. Null request fields are left out
    // of the query entirely.
    final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>(1);
    Optional.ofNullable(searchRequest.getSearchQuery())
        .ifPresent(v -> params.put("searchQuery", List.of(String.valueOf(v))));

    Optional.ofNullable(searchRequest.getFacets())
        .ifPresent(v -> params.put("facetsCollection", List.of(String.join(";", v))));

    Optional.ofNullable(searchRequest.getCurrentPage())
        .ifPresent(v -> params.put("currentPage", List.of(v.toString())));

    Optional.ofNullable(searchRequest.getPageSize())
        .ifPresent(v -> params.put("pageSize", List.of(v.toString())));

    Optional.ofNullable(searchRequest.getExactSearch())
        .ifPresent(v -> params.put("exactSearch", List.of(v.toString())));

    Optional.ofNullable(searchRequest.getDefaultJoinOperator())
        .ifPresent(v -> params.put("defaultJoinOperator", List.of(v)));

    Optional.ofNullable(searchRequest.getHighlight())
        .ifPresent(v -> params.put("highlight", List.of(String.valueOf(v.toString()))));

    Optional.ofNullable(searchRequest.getHighlightStartTag())
        .ifPresent(v -> params.put("highlightStartTag", List.of(v)));

    Optional.ofNullable(searchRequest.getHighlightEndTag())
        .ifPresent(v -> params.put("highlightEndTag", List.of(v)));

    Optional.ofNullable(searchRequest.getHighlightMaxHitNumber())
        .ifPresent(v -> params.put("highlightMaxHitNumber", List.of(v.toString())));

    return params;
  }

  /**
   * Updates an index with the given parameters.
   * 
   * @param indexId                       Id of the index.
   * @param language                      Documentation language.
   * @param semanticSearchEnabled         Flag indicating if the index is semantic search enabled or not
   * @param openAIConnectionDetails       The OpenAI connection settings of the organization.
   *                                      Can be <code>null</code> if the organization does not use semantic search.
   */
  public void updateIndex(Long indexId, String language, boolean semanticSearchEnabled, OpenAIConnectionDetails openAIConnectionDetails) {
    try {
      // Unlike createIndex, no baseUrl is sent, so an update cannot change the indexed base URL.
      final MultiValueMap<String, String> params = new LinkedMultiValueMap<>(1);
      params.put("ignoredElements", Stream.of(textSearchProperties.getIndexingIgnoredElements()).collect(Collectors.toList()));
      params.put("lang", List.of(language));
      params.put("semanticSearchEnabled", List.of(String.valueOf(semanticSearchEnabled)));
      
      if (openAIConnectionDetails != null) {
        addSemanticSearchToken(openAIConnectionDetails.getOrganizationId(), params);
      }
      String url = buildUrl(MessageFormat.format("/indexes/html/{0}", String.valueOf(indexId)), params);

      restTemplate.put(url, HttpEntity.EMPTY);

    } catch (Exception e) {
      throw toApiException(e);
    }
  }

  /**
   * Get the status of the specified index.
   * 
   * @param indexId The index id.
   * 
   * @return The status.
   */
  public IndexStatusResponseDTO getIndexStatus(Long indexId) {
    try {
      return restTemplate.getForEntity(
          buildUrl(MessageFormat.format("/indexes/html/{0}/status", String.valueOf(indexId))),
          IndexStatusResponseDTO.class)
          .getBody();
    } catch (Exception e) {
      throw toApiException(e);
    }
  }

  /**
   * Delete the specified index.
   * 
   * @param indexId The index id. 
   */
  public void deleteIndex(Long indexId) {
    try {
      restTemplate.delete(buildUrl(MessageFormat.format("/indexes/html/{0}", String.valueOf(indexId))));
    } catch (Exception e) {
      throw toApiException(e);
    }
  }

  /**
   * Check if the search service is enabled.
   * 
   * @return <code>true</code> if is enabled.
   */
  public boolean isAvailable() {
    // This only reads the local setting and never contacts the search server.
    return textSearchProperties.isEnabled();
  }

  /**
   * Build the API URL with the specified path and query parameters.
   * 
   * @param path   The API path.
   * @param params The query parameters.
   * 
   * @return The full URL.
   */
  private String buildUrl(String path, MultiValueMap<String, String> params) {
    return buildUrl(textSearchProperties.getServerUrl(), path, params);
  }

  /**
   * Build the API URL with the specified path.
   * 
   * @param path The API path.
   * 
   * @return The full URL.
   */
  private String buildUrl(String path) {
    return buildUrl(textSearchProperties.getServerUrl(), path, null);
  }

  /**
   * Build the API URL with the specified path and query parameters.
   * 
   * @param serverUrl The server base URL.
   * @param path      The API path.
   * @param params    The query parameters.
   * 
   * @return The full URL.
   */
  private static String buildUrl(String serverUrl, String path, MultiValueMap<String, String> params) {
    // replacePath drops any path already present in the server URL, so every endpoint resolves
    // against the host root. Paths with and without a leading slash end up the same.
    return UriComponentsBuilder.fromHttpUrl(serverUrl).replacePath(path).queryParams(params).toUriString();
  }

  /**
   * Get Completion Results
   * 
   * @param query     Search Query
   * @param indexId   Index ID
   * @return The completion results.
   */
  public List<CompletionResponseDTO> getCompletions(String query, Long indexId) {
    try {
      final MultiValueMap<String, String> params = new LinkedMultiValueMap<>(1);
      Optional.ofNullable(query)
        .ifPresent(v -> params.put("searchQuery", List.of(String.valueOf(v.trim()))));

      // If the server returns no body, Arrays.asList receives null and throws. That exception is
      // then reported as the generic error.
      return Arrays.asList(restTemplate.getForEntity(
          buildUrl(MessageFormat.format("search/html/{0}/completion-results", String.valueOf(indexId)), params),
          CompletionResponseDTO[].class)
          .getBody());
    } catch (Exception e) {
      throw toApiException(e);
    }
  }
  
  /**
   * Get the list of languages supported by the search feature.
   * 
   * @return      The list of languages supported by the search feature.
   */
  public List<String> getSupportedLanguages() {
    try {
      String[] languages = restTemplate.getForEntity(
          buildUrl("/indexes/html/languages"),
          String[].class)
          .getBody();
      // A null body here likewise ends as the generic error, because Arrays.asList rejects a null
      // array.
      return Arrays.asList(languages);
    } catch (Exception e) {
      throw toApiException(e);
    }
  }
  
  /**
   * Gets the period of the indexing schedule.
   * 
   * @return Schedule period
   */
  public Integer getAutomaticIndexingTriggerPeriod() {
    try {
      return restTemplate.getForEntity(
          buildUrl("/indexes/html/schedule-period"),
          Integer.class)
          .getBody();
    } catch (Exception e) {
      throw toApiException(e);
    }
  }
  
  /**
   * Get the list of search facets for an existing index.
   *
   * @param indexId The index id.
   * 
   * @return The list of search facets for the given index.
   */
  public List<SearchFacetDTO> getFacets(Long indexId) {
    SearchFacetDTO[] facets = null;
    try {
      facets = restTemplate.getForEntity(
          buildUrl(MessageFormat.format("indexes/html/{0}/facets", String.valueOf(indexId))),
          SearchFacetDTO[].class)
          .getBody();
    } catch (Exception e) {
      throw toApiException(e);
    }

    // A null or empty body yields a new modifiable empty list. Otherwise the caller gets a
    // fixed-size list backed by the response array.
    if (facets != null && facets.length > 0) {
      return Arrays.asList(facets);
    }
    return new ArrayList<>();
  }
  
  /**
   * Gets the log of the given index.
   * 
   * @param indexId The index id.
   * @return The response holding the log content.
   */
  public ResponseEntity<ByteArrayResource> downloadIndex(Long indexId) {
    try {
      // The whole ResponseEntity is returned rather than just the body, so callers also receive
      // the server's status and headers for the log content.
      return restTemplate.getForEntity(
          buildUrl(MessageFormat.format("indexes/html/{0}/log", String.valueOf(indexId))),
          ByteArrayResource.class);
    } catch (Exception e) {
      throw toApiException(e);
    }
  }
  
  /**
   * Disables automatic indexing for the given index.
   * @param indexId   The index id.
   */
  public void disableAutomaticIndexing(Long indexId) {
    try {
      // The index id is the last path segment here, after the action name, unlike the other index
      // endpoints.
      String url = buildUrl(MessageFormat.format("/indexes/html/disable-automatic-indexing/{0}", String.valueOf(indexId)));
      restTemplate.put(url, HttpEntity.EMPTY);
      
    } catch (Exception e) {
      throw toApiException(e);
    }
  }
  
  /**
   * Update the <i>semanticSearchEnabled</i> field of the given indexes.
   * 
   * @param semanticSearchIndexes       The indexes to update.
   */
  public void updateSemanticSearchSettings(List<IndexSemanticSearchDTO> semanticSearchIndexes) {
    try {
      String url = buildUrl("/indexes/html/indexes-semantic-search");
      // This is the only call that sends data in the request body. The list is serialized as the
      // PUT payload instead of as query parameters.
      restTemplate.put(url, semanticSearchIndexes);
      
    } catch (Exception e) {
      throw toApiException(e);
    }
  }
  
}
