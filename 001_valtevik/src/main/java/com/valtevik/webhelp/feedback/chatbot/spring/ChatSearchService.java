/*
 * Runs a full-text query against the search index of one version and turns the matching documents
 * into SearchResultItem objects. The request always asks for the first page with the given size,
 * joins terms with OR, uses no facets and disables exact search. ApiErrorException from the index
 * is logged and rethrown as SearchException; each document's field map is copied key by key into
 * an item, with plain text standing in for missing markdown.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.chatbot.search.SearchException;
import com.valtevik.webhelp.feedback.chatbot.search.SearchField;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResultItem;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResults;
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

	private static final Logger LOG = LoggerFactory.getLogger(ChatSearchService.class);

	@Autowired
	private TextSearchIndexService searchClient;
	
  /**
   * pageSize bounds how many documents one call can return, since only page 1 is requested.
   */
  public SearchResults search(String query, Integer versionId, int pageSize) throws SearchException {
  	LOG.info("Search in version {} for query \"{}\"", versionId, query);
  	
		try {
			SearchRequestDTO searchRequest = SearchRequestDTO.builder()
														.searchQuery(query)
														.currentPage(1)
														.pageSize(pageSize)
														.defaultJoinOperator("OR")
														.facets(Collections.emptyList())
														.exactSearch(false)
														.build();
			
			// A null document list is treated as no hits, giving an empty SearchResults rather
			// than an error.
			List<SearchDocument> foundDocuments = searchClient.searchWithFieldFilter(versionId, searchRequest).getDocuments();

			LOG.info("{} document(s) found for query \"{}\"", foundDocuments != null ? foundDocuments.size() : 0, query);
			
			List<SearchResultItem> items = new ArrayList<>();
			if (foundDocuments != null) {
				for (SearchDocument searchDocument : foundDocuments) {
					SearchResultItem searchResultItem = toResultItem(searchDocument);
					items.add(searchResultItem);
				}
			}
			
			SearchResults searchResults = new SearchResults(items);
			return searchResults;
		} catch (ApiErrorException e) {
			LOG.error("Unexpected error occured while searching for '{}' in the index associated with version ID {}", query, versionId, e);
			// In MessageFormat two single quotes print one, so for the query foo the message ends
			// with 'foo' in quotes.
			throw new SearchException(MessageFormat.format("Unexpected error occured while searching for ''{0}''", query), e);
		} 
  }
  
	/**
	 * Copies the URI, title, description, content and breadcrumb values found under their index
	 * keys; a missing key leaves that field unset and is only logged at debug level. The
	 * document's field map must not be null.
	 */
	private SearchResultItem toResultItem(SearchDocument searchDocument) {
		Map<String, String> fields = searchDocument.getFields();
		SearchResultItem	searchResultItem = new SearchResultItem();
		String uri = fields.get(SearchField.URI.getValue());
		if (uri != null) {
			searchResultItem.setField(SearchField.URI, uri);
		} else {
			LOG.debug("Nor URI available for document");
		}
		
		String title = fields.get(SearchField.TITLE.getValue());
		if (title != null) {
			searchResultItem.setField(SearchField.TITLE, title);
		} else {
			LOG.debug("No title content available for document {}", uri);
		}
		
		String description = fields.get(SearchField.DESCRIPTION.getValue());
		if (description != null) {
			searchResultItem.setField(SearchField.DESCRIPTION, description);
		} else {
			LOG.debug("No description content available for document {}", uri);
		}
		
		String mdContent = fields.get(SearchField.MD_CONTENT.getValue());
		if (mdContent != null) {
			searchResultItem.setField(SearchField.MD_CONTENT, mdContent);
		} else {
			LOG.debug("No markdown content available for document {}", uri);
			
			String textContent = fields.get(SearchField.TEXT_CONTENT.getValue());
			if (textContent != null) {
				LOG.debug("Fallback to text content");
				// The text is stored under MD_CONTENT, so items built here never carry
				// TEXT_CONTENT.
				searchResultItem.setField(SearchField.MD_CONTENT, textContent);
			} else {
				LOG.debug("No text content available for document {}", uri);
			}
			
		}
		
		String breadcrumb = fields.get(SearchField.BREADCRUMB.getValue());
		if (breadcrumb != null) {
			searchResultItem.setField(SearchField.BREADCRUMB, breadcrumb);
		} else {
			LOG.debug("No breadcrumb content available for document {}", uri);
		}
		
		return searchResultItem;
	}
}
