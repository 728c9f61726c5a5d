/*
 * Writes two linked HTML pages into a JUnit temporary directory and asks OtssClient to index from
 * the first page's URI. The test polls the status until READY, then checks search hits, an
 * excluded element, completion and facets. After deleteIndex, reading the status must raise
 * ApiErrorException with 404. The text search service named in the settings must be running.
 */
package com.valtevik.webhelp.feedback.search.otss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;

import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;

/**
 * The program's text search client against the text search service of the settings (the
 * stand-in that scripts/build-and-test.sh starts): a version's pages are indexed, then searched,
 * completed and faceted; a deleted index answers with the service's error.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OtssClientTest {

  @Autowired
  OtssClient client;

  @Test
  void indexesAVersionAndAnswersSearchCompletionAndFacets(@TempDir Path site) throws Exception {
    // The nav element checks exclusion, the product meta element supplies the facet, and the link
    // lets indexing reach valves.html from index.html.
    Files.writeString(site.resolve("index.html"), "<html><head><title>Pump manual</title>"
        + "<meta name=\"product\" content=\"pumps\"></head><body><nav>Sidebar navigation</nav>"
        + "<p>Start here.</p><a href=\"valves.html\">Valves</a></body></html>");
    Files.writeString(site.resolve("valves.html"), "<html><head><title>Valves</title></head>"
        + "<body><p>Replacing a valve gasket.</p></body></html>");

    assertTrue(client.getSupportedLanguages().contains("en"));
    // Returns the id of the new index, which every later client call takes.
    Long id = client.createIndex(site.resolve("index.html").toUri().toString(), "en", false, null);
    IndexStatus status = null;
    // Polls up to 100 times at 100 ms (about 10 s); status starts null, so the loop runs at least
    // once.
    for (int i = 0; i < 100 && status != IndexStatus.READY; i++) {
      Thread.sleep(100);
      status = client.getIndexStatus(id).getIndexingStatus();
    }
    assertEquals(IndexStatus.READY, status);

    SearchResponseDTO found = client.search(id, SearchRequestDTO.builder().searchQuery("gasket").build());
    // Only valves.html contains "gasket", so exactly one hit is expected, and its uri field is
    // relative to the start page.
    assertEquals(1, found.getTotalHits());
    assertEquals("valves.html", found.getDocuments().get(0).getFields().get("uri"));
    // The elements that the settings leave out of indexing are not searched.
    assertEquals(0, client.search(id, SearchRequestDTO.builder().searchQuery("sidebar").build()).getTotalHits());

    List<CompletionResponseDTO> completions = client.getCompletions("gas", id);
    assertEquals("gasket", completions.get(0).getSuggestion());
    // The first facet key is "product", taken from the meta element of index.html.
    assertEquals("product", client.getFacets(id).get(0).getKey());

    client.deleteIndex(id);
    ApiErrorException gone = assertThrows(ApiErrorException.class, () -> client.getIndexStatus(id));
    // After deletion the service's 404 must reach the caller as the ApiErrorException's HTTP code.
    assertEquals(HttpStatus.NOT_FOUND, gone.getHttpCode());
  }
}
