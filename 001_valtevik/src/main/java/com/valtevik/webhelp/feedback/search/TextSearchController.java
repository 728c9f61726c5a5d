/*
 * Exposes the text search REST endpoints and hands each request straight to TextSearchService,
 * adding no logic of its own beyond turning autocomplete results into plain strings. Index
 * management and version-scoped search take a numeric versionId and are guarded by @PreAuthorize,
 * which requires the site admin role on that version. The search, facet, option and autocomplete
 * endpoints take an application token instead, and the service decodes it to find the version.
 * None of these paths exist unless the class condition registers the bean.
 */
package com.valtevik.webhelp.feedback.search;

import com.valtevik.webhelp.feedback.search.otss.CompletionResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchFacetDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchRequestDTO;
import com.valtevik.webhelp.feedback.search.otss.SearchResponseDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The controller bean, and so every route below, is created only when feedback.text.search.enabled
 * is exactly "true"; with the property absent or set to any other value, none of these paths are
 * mapped.
 */
@ConditionalOnProperty(prefix = "feedback.text.search", name = "enabled" , havingValue = "true")
@RestController
public class TextSearchController {

  /**
   * Holds all search logic; the controller keeps no state of its own.
   */
  @Autowired
  private TextSearchService textSearchService;

  @PreAuthorize("hasSiteRole(#versionId,"
      + " T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION,"
      + " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(path = "/api/html-content/index")
  public TextSearchIndexDTO getIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    // When the version has no index, the answer carries status NOT_CREATED and the default
    // language rather than an error.
    return textSearchService.getIndexInfo(versionId);
  }

  @GetMapping(path = "/api/html-content/language/all")
  public List<String> getLanguages() {
    return textSearchService.getLanguages();
  }

  @PreAuthorize("hasSiteRole(#versionId,"
      + " T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION,"
      + " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PostMapping(path = "/api/html-content/index")
  public TextSearchIndexDTO createIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    // POST creates a new remote index for the version and records it locally, returning its fresh
    // status.
    return textSearchService.createIndex(versionId);
  }

  @PreAuthorize("hasSiteRole(#versionId,"
      + " T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION,"
      + " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PutMapping(path = "/api/html-content/index")
  public TextSearchIndexDTO updateIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    // PUT asks the search service to rebuild the existing index and fails with
    // EntityNotFoundException if none was created.
    return textSearchService.rebuildIndex(versionId);
  }

  @PreAuthorize("hasSiteRole(#versionId,"
      + " T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION,"
      + " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @DeleteMapping(path = "/api/html-content/index")
  public ResponseEntity<Void> deleteIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    // Removes the local record and then requests remote deletion; the response is 200 even if the
    // remote call fails.
    return textSearchService.deleteIndex(versionId);
  }

  /**
   * Admin-only search over a version's index; searchByToken below reaches the same service search
   * once its token yields a version id.
   */
  @PreAuthorize("hasSiteRole(#versionId,"
      + " T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION,"
      + " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PostMapping(path = "/api/html-content/search/versions/{versionId}")
  public SearchResponseDTO search(@PathVariable("versionId") @P("versionId")
  int versionId, @RequestBody SearchRequestDTO searchRequest) {
    return textSearchService.search(versionId, searchRequest);
  }

  @PostMapping(path = "/api/html-content/search")
  @CrossOrigin("*")
  public SearchResponseDTO searchByToken(
      @RequestParam("token") @P("token") String token, @RequestBody SearchRequestDTO searchRequest) {
    return textSearchService.searchByToken(token, searchRequest);
  }

  @GetMapping(path = "/api/html-content/search/facets")
  @CrossOrigin("*")
  public List<SearchFacetDTO> getFacets(@RequestParam("token") @P("token") String token) {
    return textSearchService.getFacets(token);
  }

  /**
   * When search is disabled on the client, both flags are answered false without the token being
   * read.
   */
  @GetMapping(path = "/api/html-content/search/enabled")
  @CrossOrigin("*")
  public SearchOptionsDTO getSearchOptions(@RequestParam("token") @P("token") String token) {
    return textSearchService.getSearchOptions(token);
  }

  @GetMapping(path = "/api/html-content/search/autocomplete")
  @CrossOrigin("*")
  public List<String> getAutocompleteSuggestions(
      @RequestParam("query") @P("query") String query,
      @RequestParam("token") @P("token") String token) {
    // Keeps only the suggestion text of each completion result, in the order the service returned
    // them.
    return textSearchService.getAutocompleteSuggestions(query, token)
        .stream()
        .map(CompletionResponseDTO::getSuggestion)
        .collect(Collectors.toList());
  }
}
