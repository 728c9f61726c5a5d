/*
 * Runs a query against the text search index of one version and turns each returned document into
 * a SearchResultItem, so the chatbot works with its own field model rather than raw index
 * documents. search builds the request and calls the index service, then hands each document to
 * toSearchResultItem, which copies the known fields one by one. Index API errors come back as a
 * SearchException that carries the HTTP status of the failed call.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.chatbot.c.SearchException;
import com.valtevik.webhelp.feedback.chatbot.c.SearchField;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResultItem;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResults;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.search.otss.SearchDocument;
import com.valtevik.webhelp.feedback.search.otss.SearchRequestDTO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatSearchService {

  /*
   * The application logger
   */
  private static final Logger logger = LoggerFactory.getLogger(ChatSearchService.class);

  @Autowired
  private TextSearchIndexService searchService;

  public SearchResults search(String query, Integer versionId, int pageSize) throws SearchException {
    logger.info("Search in version {} for query \"{}\"", versionId, query);
    try {
      // Always asks for the first page only, with terms joined by OR, no facets and non-exact
      // matching, so a document matching any single term can appear; pageSize caps how many items
      // come back.
      SearchRequestDTO srequest = SearchRequestDTO.builder()
        .searchQuery(query)
        .currentPage(1)
        .pageSize(pageSize)
        .defaultJoinOperator("OR")
        .facets(Collections.emptyList())
        .exactSearch(false)
        .build();
      List<SearchDocument> documents = searchService.searchWithFieldFilter(versionId.intValue(), srequest).getDocuments();
      logger.info("{} document(s) found for query \"{}\"", documents != null ? documents.size() : 0, query);
      List<SearchResultItem> sitems = new ArrayList<>();
      // A null document list counts as zero hits and yields an empty SearchResults rather than an
      // exception.
      if (documents != null) {
        for (SearchDocument doc : documents) {
          sitems.add(toSearchResultItem(doc));
        }
      }
      return new SearchResults(query, sitems);
    } catch (ApiErrorException ex) {
      logger.error("Unexpected error occured while searching for '{}' in the index associated with version ID {}",
          query, versionId, ex);
      // The doubled quotes are MessageFormat escaping, so a query foo gives a message ending in
      // 'foo'; the ApiErrorException stays as the cause, which is where the SearchException takes
      // its HTTP status from.
      throw new SearchException(MessageFormat.format("Unexpected error occured while searching for ''{0}''", query),
          ex);
    }
  }

  /**
   * Reads each field under the index key given by SearchField.getValue; absent keys are only
   * logged at debug level and left unset, so getField returns null for them later.
   */
  private SearchResultItem toSearchResultItem(SearchDocument doc) {
    Map<String, String> sourceFields = doc.getFields();
    SearchResultItem si = new SearchResultItem();

    // URI
    String uri = sourceFields.get(SearchField.URI.getValue());
    if (uri != null) {
      si.setField(SearchField.URI, uri);
    } else {
      logger.debug("Nor URI available for document");
    }

    // Title
    String title = sourceFields.get(SearchField.TITLE.getValue());
    if (title != null) {
      si.setField(SearchField.TITLE, title);
    } else {
      logger.debug("No title content available for document {}", uri);
    }

    // Description
    String desc = sourceFields.get(SearchField.DESCRIPTION.getValue());
    if (desc != null) {
      si.setField(SearchField.DESCRIPTION, desc);
    } else {
      logger.debug("No description content available for document {}", uri);
    }

    // Markdown content
    String mdContent = sourceFields.get(SearchField.MD_CONTENT.getValue());
    if (mdContent != null) {
      si.setField(SearchField.MD_CONTENT, mdContent);
    } else {
      logger.debug("No markdown content available for document {}", uri);
    }

    // Text content.
    if (mdContent == null) {
      String textContent = sourceFields.get(SearchField.TEXT_CONTENT.getValue());
      if (textContent != null) {
        logger.debug("Fallback to text content");
        si.setField(SearchField.MD_CONTENT, textContent);
      } else {
        logger.debug("No text content available for document {}", uri);
      }
    }

    // Breadcrumb
    String breadcrumb = sourceFields.get(SearchField.BREADCRUMB.getValue());
    if (breadcrumb != null) {
      si.setField(SearchField.BREADCRUMB, breadcrumb);
    } else {
      logger.debug("No breadcrumb content available for document {}", uri);
    }

    return si;
  }

}
