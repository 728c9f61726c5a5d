/*
 * Builds a one-page HTML file in a temporary directory and creates a site with createSite. It then
 * rewrites the version's base URL to that file's URI and enables text search directly in the
 * database, so indexing reads the local file. As the signed-in owner, the test creates and
 * rebuilds the index, calling ready after each step, and searches it by version with the session.
 * It also searches it with a deployment token and checks facets, completion, the enabled check,
 * the log and languages. A session that is not signed in must be refused, and after the index is
 * deleted a search answers 404.
 */
package com.valtevik.webhelp.feedback.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Text search of a version through the running program and the text search stand-in, as the
 * signed-in site owner: the version's pages are indexed, searched, faceted and completed; the index
 * is rebuilt, read with its log and deleted.
 */
class TextSearchJobsTest extends SignedInOwnerTest {

  /**
   * Reads and changes the rows that createSite made, in the versions and base_urls tables.
   */
  @Autowired
  JdbcTemplate jdbc;
  /**
   * Encodes the token carrying the version id as DEPLOYMENT_ID, which the token-based search
   * endpoints take instead of a session.
   */
  @Autowired
  TokenService tokens;

  /** Waits until the stand-in has read the version's pages. */
  private void ready(int version) throws InterruptedException {
    // Polls the index status up to 50 times at 200 ms (about 10 s) until the body contains READY;
    // if it never does, it returns silently and the following assertions fail instead.
    for (int i = 0; i < 50 && !call(HttpMethod.GET, "/api/html-content/index?versionId=" + version, null, null)
        .getBody().contains("READY"); i++) {
      Thread.sleep(200);
    }
  }

  @Test
  void versionIsIndexedSearchedAndItsIndexDeleted() throws Exception {
    Path docs = Files.createTempDirectory("docs");
    Files.writeString(docs.resolve("index.html"), "<html><head><title>Install guide</title></head>"
        + "<body><p>Install the zebrafish server before configuring.</p></body></html>");
    String base = docs.resolve("index.html").toUri().toString();
    int siteId = createSite("Searched");
    // createSite makes a single version, so exactly one row matches; queryForObject throws if the
    // site was refused and no row exists.
    int version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class, siteId);
    jdbc.update("UPDATE base_urls SET url = ? WHERE versionId = ?", base, version);
    jdbc.update("UPDATE versions SET textSearchEnabled = 1 WHERE versionId = ?", version);
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));

    ResponseEntity<String> index = call(HttpMethod.POST, "/api/html-content/index?versionId=" + version, null, null);
    assertEquals(HttpStatus.OK, index.getStatusCode(), index.getBody());
    ready(version);
    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, "/api/html-content/index?versionId=" + version, null, null)
        .getStatusCode());
    ready(version);
    String query = "{\"searchQuery\":\"zebrafish\",\"currentPage\":1,\"pageSize\":10}";
    String one = call(HttpMethod.POST, "/api/html-content/search/versions/" + version, query,
        MediaType.APPLICATION_JSON).getBody();
    assertTrue(one.contains("Install guide"), one);
    // A new anonymous session has a cookie and CSRF token but no sign-in, so searching the owner's
    // version must give a 4xx.
    HttpHeaders stranger = session(http.getForEntity("/api/token", Map.class), null);
    stranger.setContentType(MediaType.APPLICATION_JSON);
    ResponseEntity<String> refused = http.exchange("/api/html-content/search/versions/" + version, HttpMethod.POST,
        new HttpEntity<>(query, stranger), String.class);
    assertTrue(refused.getStatusCode().is4xxClientError(), refused.getStatusCode() + " " + refused.getBody());
    String all = call(HttpMethod.POST, "/api/html-content/search?token=" + token, query, MediaType.APPLICATION_JSON)
        .getBody();
    assertTrue(all.contains("Install guide"), all);
    ResponseEntity<String> facets = call(HttpMethod.GET, "/api/html-content/search/facets?token=" + token, null, null);
    assertEquals(HttpStatus.OK, facets.getStatusCode(), facets.getBody());
    String words = call(HttpMethod.GET, "/api/html-content/search/autocomplete?query=zebr&token=" + token, null, null)
        .getBody();
    assertTrue(words.contains("zebrafish"), words);
    // pageUrl is the same base URL written into base_urls, so the version's text search is
    // reported enabled for it.
    String enabled = call(HttpMethod.GET, "/api/html-content/search/enabled?token=" + token + "&pageUrl=" + base, null,
        null).getBody();
    assertTrue(enabled.contains("true"), enabled);
    ResponseEntity<String> log = call(HttpMethod.GET, "/api/html-content/index/log?versionId=" + version, null, null);
    assertEquals(HttpStatus.OK, log.getStatusCode(), log.getBody());
    // The list must include "en", the textSearchLanguage that createSite sends.
    assertTrue(call(HttpMethod.GET, "/api/html-content/language/all", null, null).getBody().contains("\"en\""));

    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, "/api/html-content/index?versionId=" + version, null, null)
        .getStatusCode());
    assertEquals(HttpStatus.NOT_FOUND, call(HttpMethod.POST, "/api/html-content/search/versions/" + version, query,
        MediaType.APPLICATION_JSON).getStatusCode());
  }
}
