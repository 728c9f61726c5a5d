/*
 * Exposes HTTP endpoints that manage text search indexes for each version and that run searches.
 * Every call is passed straight to the injected TextSearchIndexService. Index endpoints take a
 * numeric versionId and are gated by a site-admin role check on that version. The search, facet,
 * option and autocomplete endpoints instead take a token string and declare no method-level role
 * check. Most of them also accept cross-origin callers. The only local transformation is in
 * autocomplete, which reduces completion objects to their suggestion strings.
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
import org.springframework.core.io.ByteArrayResource;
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
 * The controller bean is registered only when feedback.text.search.enabled equals "true";
 * otherwise none of these routes exist.
 */
@ConditionalOnProperty(prefix = "feedback.text.search", name = "enabled", havingValue = "true")
@RestController
public class SearchController {

  @Autowired
  private TextSearchIndexService searchService;

  @PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(path = "/api/html-content/index")
  public TextSearchIndexDTO getIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    return searchService.getIndexDTOByVersion(versionId);
  }

  /**
   * The service's ResponseEntity is returned unchanged, so the download's status, headers and body
   * all come from the service. Any origin may call it.
   */
  @PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(path = "/api/html-content/index/log")
  @CrossOrigin("*")
  public ResponseEntity<ByteArrayResource> getIndexLog(@RequestParam("versionId") @P("versionId") int versionId) {
    return searchService.downloadIndexFile(versionId);
  }

  /**
   * No method-level role check is declared, unlike the index endpoints around it.
   */
  @GetMapping(path = "/api/html-content/language/all")
  public List<String> getLanguages() {
    return searchService.getSupportedLanguages();
  }

  /**
   * POST and PUT share this path; POST maps to getOrCreateIndex while PUT below maps to
   * rebuildIndex, so the HTTP method alone selects the behavior.
   */
  @PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PostMapping(path = "/api/html-content/index")
  public TextSearchIndexDTO createIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    return searchService.getOrCreateIndex(versionId);
  }

  @PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PutMapping(path = "/api/html-content/index")
  public TextSearchIndexDTO updateIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    return searchService.rebuildIndex(versionId);
  }

  @PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @DeleteMapping(path = "/api/html-content/index")
  public ResponseEntity<Void> deleteIndex(@RequestParam("versionId") @P("versionId") int versionId) {
    // The service builds the whole response, including its status.
    return searchService.deleteIndex(versionId);
  }

  @PreAuthorize("hasSiteRole(#versionId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PostMapping(path = "/api/html-content/search/versions/{versionId}")
  public SearchResponseDTO searchVersion(@PathVariable("versionId") @P("versionId") int versionId,
                                @RequestBody SearchRequestDTO requestDTO) {
    return searchService.searchWithFieldFilter(versionId, requestDTO);
  }

  /**
   * The caller is identified only by the token query parameter, which the service uses to pick
   * what to search.
   */
  @PostMapping(path = "/api/html-content/search")
  @CrossOrigin("*")
  public SearchResponseDTO search(@RequestParam("token") @P("token") String token,
                                         @RequestBody SearchRequestDTO requestDTO) {
    return searchService.searchByToken(token, requestDTO);
  }

  @GetMapping(path = "/api/html-content/search/facets")
  @CrossOrigin("*")
  public List<SearchFacetDTO> getFacets(@RequestParam("token") @P("token") String token) {
    return searchService.getSearchFacets(token);
  }

  @GetMapping(path = "/api/html-content/search/enabled")
  @CrossOrigin("*")
  public SearchOptionsDTO getSearchEnabled(@RequestParam("token") @P("token") String token,
                                           @RequestParam("pageUrl") @P("pageUrl") String pageUrl) {
    return searchService.getSearchOptions(token, pageUrl);
  }

  @GetMapping(path = "/api/html-content/search/autocomplete")
  @CrossOrigin("*")
  public List<String> autocomplete(@RequestParam("query") @P("query") String query, @RequestParam("token") @P("token") String token) {
    // Scores are dropped and the service's order is kept. For example, completions with
    // suggestions "api" and "apps" become ["api", "apps"]. A null suggestion would stay as a null
    // element.
    return searchService.getCompletions(query, token)
            .stream()
            .map(CompletionResponseDTO::getSuggestion)
            .collect(Collectors.toList());
  }
}
