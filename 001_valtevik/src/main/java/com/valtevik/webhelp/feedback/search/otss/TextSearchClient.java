package com.valtevik.webhelp.feedback.search.otss;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client for the text search server. Every public call converts any failure, including a failure
 * to build the URL, into an ApiErrorException, so callers handle a single exception type.
 */
@Service
public class TextSearchClient {
  /**
   * LOGGER
   */
  private static final Logger LOG = LoggerFactory.getLogger(TextSearchClient.class);

  /**
   * Configuration for the text search server.
   */
  @Autowired
  private TextSearchProperties searchProperties;

  /**
   * Token encoding/decoding service.
   */
  @Autowired
  private TokenService tokenService;


  /**
   * The Spring REST template.
   */
  @Autowired
  private RestTemplate restTemplate;


  /**
   * Creates an index on the text search server.
   * 
   * @param baseUrl                Documentation base URL.
   * @param lang                   Index language
   * @param semanticSearchEnabled  True if semantic search is enabled.
   * @param openAIConnectionDetails OpenAI connection details.
   * 
   * @return The index ID.
   */
  public Long createIndex(String baseUrl, String lang, boolean semanticSearchEnabled,
      OpenAIConnectionDetails openAIConnectionDetails) {
    
    try { 
      // Values are lists because a query key can repeat; put replaces any earlier values for the
      // same key.
      MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>(1);
      queryParams.put(SearchRequestParams.BASE_URL, Stream.of(baseUrl).collect(Collectors.toList()));
      queryParams.put(SearchRequestParams.IGNORED_ELEMENTS,
          Stream.of(searchProperties.getIndexingIgnoredElements()).collect(Collectors.toList()));
      queryParams.put(SearchRequestParams.LANG, Arrays.asList(lang));
      // The flag is always sent, as the string true or false.
      queryParams.put(SearchRequestParams.SEMANTIC_SEARCH_ENABLED, Arrays.asList(String.valueOf(semanticSearchEnabled)));

      // Without connection details no semantic search token is sent, even when the flag is true.
      if (openAIConnectionDetails != null) {
        addSemanticSearchToken(openAIConnectionDetails.getOrganizationId(), queryParams);
      }

      // The server replies with the new index ID in the response body.
      return restTemplate.postForEntity(
          buildUrl(SearchEndpoints.INDEXES_URL, queryParams), 
          HttpEntity.EMPTY, 
          Long.class).getBody();
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }


  /**
   * Encodes an OCI token with the database ID of the organization and adds it as a
   * query parameter.
   * 
   * @param organizationDBId The organization database ID.
   * @param queryParams Query parameters where we add the generated token.
   */
  private void addSemanticSearchToken(Integer organizationDBId, MultiValueMap<String, String> queryParams) {
    // OpenAICredentialsController decodes this same claim when the credentials are requested with
    // this token.
    try {
      String searchToken = tokenService
          .encodeToken(TokenInfoBuilder.singleClaim(ClaimName.ORGANIZATION_DB_ID, organizationDBId));
      
      queryParams.put(SearchRequestParams.SEMANTIC_SEARCH_TOKEN, Arrays.asList(searchToken));
    } catch (TokenEncodingException ex) {
      if (LOG.isErrorEnabled()) {
        LOG.error("Semantic search token could not be generated.", ex);
      }
    }
  }

  /**
   * Converts an exception to an API exception.
   * 
   * @param e The exception to convert.
   * 
   * @return the converted exception.
   */
  private ApiErrorException toApiErrorException(Exception e) {
    // The exception is logged only at debug level; the caller receives the converted exception.
    if (LOG.isDebugEnabled()) {
      LOG.debug(e.getMessage(), e);
    }
    
    ApiErrorException apiErrorException;
    // Order matters here. HttpStatusCodeException is a subclass of RestClientResponseException, so
    // it must be tested first to keep its typed status code. The server's response body is
    // forwarded as the message content.
    if (e instanceof HttpStatusCodeException) {
      apiErrorException = new ApiErrorException(//
          ((HttpStatusCodeException)e).getStatusCode(),//
          ApiErrorCode.TEXT_SEARCH_SERVER_HTTP_ERROR, //
          new ApiErrorMessage(//
              "text_search_server_http_error", //
              ((HttpStatusCodeException)e).getResponseBodyAsString()), 
          e);
    } else if (e instanceof RestClientResponseException) {
      // Other response errors carry only a raw numeric status, which is mapped back to HttpStatus
      // here; an unknown code becomes 500.
      apiErrorException = new ApiErrorException(//
          Optional.ofNullable(HttpStatus.resolve(((RestClientResponseException)e).getRawStatusCode()))
              .orElse(HttpStatus.INTERNAL_SERVER_ERROR),//
          ApiErrorCode.TEXT_SEARCH_SERVER_HTTP_ERROR, //
          new ApiErrorMessage(//
              "text_search_server_http_error", //
              ((RestClientResponseException)e).getResponseBodyAsString()), 
          e);
    } else if (e instanceof ResourceAccessException) {
      // contains searches the whole cause chain. A ConnectException anywhere in it is reported as
      // 503, which separates an unreachable server from other I/O errors that become 500.
      if (((ResourceAccessException) e).contains(ConnectException.class)) {
        apiErrorException = new ApiErrorException( //
            HttpStatus.SERVICE_UNAVAILABLE, //
            ApiErrorCode.TEXT_SEARCH_SERVER_CONNECTION_ERROR, //
            new ApiErrorMessage(ApiErrorMessage.TEXT_SEARCH_SERVER_CONNECTION_EXCEPTION.getMessageID(), //
                ApiErrorMessage.TEXT_SEARCH_SERVER_CONNECTION_EXCEPTION.getMessageContent()),//
            e);
      } else {
        apiErrorException = new ApiErrorException( //
            HttpStatus.INTERNAL_SERVER_ERROR, //
            ApiErrorCode.TEXT_SEARCH_SERVER_RESOURCE_ERROR, //
            new ApiErrorMessage( //
                ApiErrorMessage.TEXT_SEARCH_SERVER_RESOURCE_EXCEPTION.getMessageID(), //
                ApiErrorMessage.TEXT_SEARCH_SERVER_RESOURCE_EXCEPTION.getMessageContent()), //
            e);
      }
    } else {
      // Anything else lands here and becomes a generic 500. For example, the
      // IllegalArgumentException from fromHttpUrl when the configured server URL is not a valid
      // http or https URL.
      apiErrorException = new ApiErrorException( //
          HttpStatus.INTERNAL_SERVER_ERROR, //
          ApiErrorCode.TEXT_SEARCH_SERVER_GENERIC_ERROR, //
          new ApiErrorMessage( //
              ApiErrorMessage.TEXT_SEARCH_SERVER_GENERIC_ERROR_EXCEPTION.getMessageID(), //
              ApiErrorMessage.TEXT_SEARCH_SERVER_GENERIC_ERROR_EXCEPTION.getMessageContent()), //
          e);
    }
    
    return apiErrorException;
  }


  /**
   * Do search on the text search server.
   * 
   * @param indexId       ID of the index.
   * @param searchRequest Search request DTO.
   * 
   * @return Search response DTO.
   */
  public SearchResponseDTO search(Long indexId, SearchRequestDTO searchRequest) {
    try {
      // Only fields set on the request are sent; null fields are left out of the query.
      MultiValueMap<String, String> queryParams = toQueryParams(searchRequest);

      // String.valueOf keeps MessageFormat from grouping the digits of the index ID. Formatting
      // the Long directly could turn 12345 into 12,345 in the path.
      return restTemplate.postForEntity(
          buildUrl(MessageFormat.format(SearchEndpoints.SEARCH_URL, String.valueOf(indexId)), queryParams),
          HttpEntity.EMPTY, SearchResponseDTO.class).getBody();
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }

  /**
   * Construct the set of query parameters using the data from {@link SearchRequestDTO}.
   * 
   * @param searchRequest The input search DTO.
   * 
   * @return The query parameter map.
   */
  private static MultiValueMap<String, String> toQueryParams(SearchRequestDTO searchRequest) {
    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>(1);

    Optional.ofNullable(searchRequest.getSearchQuery()).ifPresent(
        v -> queryParams.put(SearchRequestParams.SEARCH_QUERY, Arrays.asList(String.valueOf(v))));
    
    // Facets are joined into one value with ';'. For example, facets a and b are sent as
    // facetsCollection=a;b.
    Optional.ofNullable(searchRequest.getFacets()).ifPresent(
        v -> queryParams.put(SearchRequestParams.FACETS_COLLECTION, Arrays.asList(String.join(";", v))));
    
    Optional.ofNullable(searchRequest.getCurrentPage()).ifPresent(
        v -> queryParams.put(SearchRequestParams.CURRENT_PAGE, Arrays.asList(v.toString())));
    
    Optional.ofNullable(searchRequest.getPageSize()).ifPresent(
        v -> queryParams.put(SearchRequestParams.PAGE_SIZE, Arrays.asList(v.toString())));
    
    Optional.ofNullable(searchRequest.getExactSearch()).ifPresent(
        v -> queryParams.put(SearchRequestParams.EXACT_SEARCH, Arrays.asList(v.toString())));
    
    Optional.ofNullable(searchRequest.getDefaultJoinOperator()).ifPresent(
        v -> queryParams.put(SearchRequestParams.DEFAULT_JOIN_OPERATOR, Arrays.asList(v)));
    
    Optional.ofNullable(searchRequest.getHighlight()).ifPresent(
        v -> queryParams.put(SearchRequestParams.HIGHLIGHT, Arrays.asList(String.valueOf(v.toString()))));
    
    Optional.ofNullable(searchRequest.getHighlightStartTag()).ifPresent(
        v -> queryParams.put(SearchRequestParams.HIGHLIGHT_START_TAG, Arrays.asList(v)));
    
    Optional.ofNullable(searchRequest.getHighlightEndTag()).ifPresent(
        v -> queryParams.put(SearchRequestParams.HIGHLIGHT_END_TAG, Arrays.asList(v)));
    
    Optional.ofNullable(searchRequest.getHighlightMaxHitNumber()).ifPresent(
        v -> queryParams.put(SearchRequestParams.HIGHLIGHT_MAX_HIT_NUMBER, Arrays.asList(v.toString())));

    return queryParams;
  }


  /**
   * Update an index.
   * 
   * @param indexId                Index ID.
   * @param lang                   Index language.
   * @param semanticSearchEnabled  True if semantic search is enabled.
   * @param openAIConnectionDetails OpenAI connection details.
   */
  public void updateIndex(Long indexId, String lang, boolean semanticSearchEnabled,
      OpenAIConnectionDetails openAIConnectionDetails) {
    
    try {
      MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>(1);
      queryParams.put(SearchRequestParams.IGNORED_ELEMENTS,
          Stream.of(searchProperties.getIndexingIgnoredElements()).collect(Collectors.toList()));
      queryParams.put(SearchRequestParams.LANG, Arrays.asList(lang));
      queryParams.put(SearchRequestParams.SEMANTIC_SEARCH_ENABLED, Arrays.asList(String.valueOf(semanticSearchEnabled)));

      if (openAIConnectionDetails != null) {
        addSemanticSearchToken(openAIConnectionDetails.getOrganizationId(), queryParams);

      }

      // Unlike createIndex, the base URL is not sent.
      String urlString = buildUrl(MessageFormat.format(SearchEndpoints.INDEX_URL, String.valueOf(indexId)),
          queryParams);

      this.restTemplate.put(urlString, HttpEntity.EMPTY);
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }

  /**
   * Get the status of the index.
   * 
   * @param indexId Index ID.
   * 
   * @return The status.
   */
  public IndexStatusResponseDTO getIndexStatus(Long indexId) {
    try {
      return restTemplate.getForEntity(
          buildUrl(MessageFormat.format(SearchEndpoints.INDEX_STATUS_URL, String.valueOf(indexId))), 
          IndexStatusResponseDTO.class).getBody();
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }


  /**
   * Delete an index.
   * 
   * @param indexId Index id.
   */
  public void deleteIndex(Long indexId) {
    try {
      restTemplate.delete(buildUrl(MessageFormat.format(SearchEndpoints.INDEX_URL, String.valueOf(indexId))));
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }


  /**
   * @return true if the text search is enabled.
   */
  public boolean isEnabled() {
    return searchProperties.isEnabled();
  }
  
  /**
   * Build URL.
   * 
   * @param path An absolute path. 
   * @param queryParams Parameters to add to the URL.
   * 
   * @return The URL.
   */
  private String buildUrl(String path, MultiValueMap<String, String> queryParams) {
    return buildUri(searchProperties.getServerUrl(), path, queryParams);
  }
  
  /**
   * Build URL without parameters.
   * 
   * @param path A absolute path.
   * 
   * @return The URL.
   */
  private String buildUrl(String path) {
    return buildUri(searchProperties.getServerUrl(), path, null);
  }
  
  /**
   * Build an URI using an absolute path and query parameters.
   * 
   * @param baseUrl     The base URL.
   * @param path        An absolute path.
   * @param queryParams Query parameters to add to the URL.
   * 
   * @return The URL.
   */
  private static String buildUri(String baseUrl, String path, MultiValueMap<String, String> queryParams) {
    // replacePath discards any path in the configured server URL, so the endpoints are resolved
    // from the server root. A null queryParams adds no parameters.
    return UriComponentsBuilder.fromHttpUrl(baseUrl)//
      .replacePath(path)//
      .queryParams(queryParams)//
      .toUriString();
  }
  
  /**
   * Gets the completion results.
   * 
   * @param searchQuery The search query.
   * @param indexId     The index ID.
   * 
   * @return the completion results.
   */
  public List<CompletionResponseDTO> getCompletionResults(String searchQuery, Long indexId) {
    try {
      MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>(1);
      // The query is trimmed before sending; a null query sends no searchQuery parameter.
      Optional.ofNullable(searchQuery)//
        .ifPresent(v -> queryParams.put(SearchRequestParams.SEARCH_QUERY, Arrays.asList(String.valueOf(v.trim()))));
    
      CompletionResponseDTO[] completionResponse = 
          this.restTemplate.getForEntity(
              buildUrl(MessageFormat.format(SearchEndpoints.COMPLETION_RESULTS_URL, String.valueOf(indexId)), queryParams),
              CompletionResponseDTO[].class).getBody();
    
      return Arrays.asList(completionResponse);
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }
  
  /**
   * Get the list of supported languages.
   * 
   * @return The list of languages.
   */
  public List<String> getLanguages() {
    String[] languages = null;
    
    try {
      languages = this.restTemplate.getForEntity(
          buildUrl(SearchEndpoints.LANGUAGES_URL), 
          String[].class).getBody();
      
      return Arrays.asList(languages);
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }
  
  /**
   * @return The period in which the index must be updated. 
   */
  public Integer getSchedulePeriod() {
    try {
      return this.restTemplate.getForEntity(buildUrl(SearchEndpoints.SCHEDULE_PERIOD_URL), Integer.class)
          .getBody();
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }
  
  /**
   * Get the array of facets for an index. 
   * 
   * @param indexId The ID of an index.
   * 
   * @return The array with search facets.
   */
  public List<SearchFacetDTO> getFacets(Long indexId) {
    try {
      SearchFacetDTO[] searchFacets = this.restTemplate.getForEntity(
          buildUrl(
              MessageFormat.format(SearchEndpoints.FACETS_URL, String.valueOf(indexId))), 
          SearchFacetDTO[].class).getBody();
      
      // A null or empty body yields a new empty ArrayList rather than a fixed-size Arrays.asList
      // view.
      if(searchFacets != null && searchFacets.length > 0) { 
        return Arrays.asList(searchFacets);
      }
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
    
    return new ArrayList<>();
  }
  
  /**
   * Disable automatic indexing for an index.
   * 
   * @param indexId The ID of an index.
   */
  public void disableAutomaticIndexing(Long indexId) {
    try {
      String urlString = buildUrl(
          MessageFormat.format(SearchEndpoints.DISABLE_AUTO_INDEXING_URL, String.valueOf(indexId)));

      // PUT with no body; the index ID in the path selects the index.
      this.restTemplate.put(urlString, HttpEntity.EMPTY);
    } catch (Exception e) {
      throw toApiErrorException(e);
    }
  }
}
