/*
 * Builds the HTML the chat shows for a search: a summary sentence, then one ordered list of the
 * items chosen as most relevant and one of every search result. Each entry is rendered by
 * appendResultItem as a link, an optional breadcrumb navigation parsed from a JSON field and an
 * optional short description. Field values are HTML-escaped, and breadcrumb links are resolved
 * against a caller-supplied base URL.
 */
package com.valtevik.webhelp.feedback.chatbot;

import static java.text.MessageFormat.format;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webhelp.feedback.chatbot.search.SearchField;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResultItem;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Formatting utilities for preparing HTML to show in the chat for the search results.
 */
public class SearchResultsHtml {
  private static final Logger LOG = LoggerFactory.getLogger(SearchResultsHtml.class); 
  
  /**
   * Counts come from the list sizes; with 3 chosen items out of 20 results the text reads "AI
   * Assistant selected 3 relevant document(s) from 20 search result(s)." MessageFormat applies
   * locale number grouping, so 1200 may print as 1,200.
   */
  public static String formatSelectionSummary(final List<SearchResultItem> searchResults, final List<SearchResultItem> bestItems) {
    return 
        format(
            "AI Assistant selected {0} relevant document(s) from {1} search result(s).",
            bestItems.size(),
            searchResults.size());
  }
    
  /**
   * Both lists are rendered in the order given, so an item present in both appears twice. The
   * query is escaped before insertion, and both lists must be non-null.
   */
  public static String buildResultsHtml(String query, 
      final List<SearchResultItem> searchResults,
      final List<SearchResultItem> bestResultItems, 
      String baseUrl) {
    StringBuilder searchResultsHtml = new StringBuilder();


    searchResultsHtml.append("<h4>Relevant Topics Identified by AI</h4>");
    searchResultsHtml.append("<p>The AI Assistant analyzed the search results and identified these topics as most relevant to your question. These selections help refine the response you receive.</p>\n");
    searchResultsHtml.append("<ol>\n");
    for (SearchResultItem resultItem : bestResultItems) {
      searchResultsHtml.append("<li>\n");
      appendResultItem(searchResultsHtml, resultItem, baseUrl);
      searchResultsHtml.append("</li>\n");
    }

    searchResultsHtml.append("</ol>\n");

    searchResultsHtml.append("<h4>Complete Search Results</h4>");

    String completeSearchResults = format("Topics found searching the index for: <i><code>{0}</code></i>", escapeHtml(query));
    searchResultsHtml.append(format("<p>{0}</p>\n",completeSearchResults));
    searchResultsHtml.append("<ol>\n");
    for (SearchResultItem searchResultItem : searchResults) {
      searchResultsHtml.append("<li>\n");
      appendResultItem(searchResultsHtml, searchResultItem, baseUrl);
      searchResultsHtml.append("</li>\n");
    }
    searchResultsHtml.append("</ol>\n");
    return searchResultsHtml.toString();
  }

  public static void appendResultItem(StringBuilder searchResultsHtml, final SearchResultItem searchResultItem, String baseUrl) {
    // The title attribute holds the markdown content, which getField replaces with the plain text
    // when markdown is absent; every value is escaped so quotes and angle brackets cannot end the
    // attribute or tag.
    searchResultsHtml.append(format(
        "<a target=\"_blank\" href=\"{0}\" title=\"{2}\">{1}</a>", 
        escapeHtml(searchResultItem.getField(SearchField.URI)), 
        escapeHtml(searchResultItem.getField(SearchField.TITLE)),
        escapeHtml(searchResultItem.getField(SearchField.MD_CONTENT))));

    searchResultsHtml.append(buildBreadcrumbHtml(searchResultItem, baseUrl));
    searchResultsHtml.append(buildDescriptionHtml(searchResultItem));
  }
  
  private static String buildBreadcrumbHtml(
      SearchResultItem searchResultItem, String baseUrl
      ) {
    StringBuilder breadcrumbHtml = new StringBuilder();
    String breadcrumb = searchResultItem.getField(SearchField.BREADCRUMB);
    if (breadcrumb != null) {
      try {
        ObjectMapper objectMapper = new ObjectMapper();
        // The breadcrumb field must be a JSON array of entries; a parse failure jumps to the catch
        // before anything is appended, so the item is shown without a breadcrumb.
        List<BreadcrumbEntry> breadCrumbEntries = objectMapper.readValue(breadcrumb, new TypeReference<List<BreadcrumbEntry>>() {});
        breadcrumbHtml
          .append("<div class='chat_search_entry_breadcrumb'>")
          .append("<nav aria-label='breadcrumb'>\n  <ol class='breadcrumb'>\n");
  
         int nbBreadcrumbEntry = breadCrumbEntries.size();
         for (int j = 0; j < nbBreadcrumbEntry; j++) {
           BreadcrumbEntry breadCrumbEntry = breadCrumbEntries.get(j);
           breadcrumbHtml.append("<li class='breadcrumb-item  ");
           // Only the last entry is marked active and current page; with three entries that
           // happens when j is 2.
           if (j == nbBreadcrumbEntry-1) {
             breadcrumbHtml.append("active' aria-current='page' ");
           } else {
             breadcrumbHtml.append("' ");
           }
           breadcrumbHtml.append(">");
           String entryHref = resolveEntryUrl(baseUrl, breadCrumbEntry.getRelativePath());
           breadcrumbHtml.append(
             "<a target='_blank' href='" + entryHref + "' class='badge bg-info' >");  
           breadcrumbHtml.append(escapeHtml(breadCrumbEntry.getTitle()));
           breadcrumbHtml.append("</a>");
           breadcrumbHtml.append("</li>\n");
         }

         
         breadcrumbHtml.append("  </ol>\n</nav>");
         breadcrumbHtml.append("</div>\n");
        
      } catch (JsonProcessingException e) {
        LOG.debug("Cannot parse breadcrumb as JSON - breadcrumb = {}", breadcrumb, e);
      }  
    }
    return breadcrumbHtml.toString();

  }


  private static String resolveEntryUrl(String baseUrl, String relativePath) {
    String entryHref = UriComponentsBuilder.fromHttpUrl(baseUrl)
    .pathSegment(relativePath.split("/"))
    .build()
    .toUriString();
    return entryHref;
  }

  private static String escapeHtml(String input) {
    return StringEscapeUtils.escapeHtml4(input);
  }

  /**
   * Returns an empty string when the item has no description, so nothing is added to the entry.
   */
  private static String buildDescriptionHtml(SearchResultItem searchResultItem) {
    StringBuilder resultItemBuilder = new StringBuilder();
    String shortDescription = searchResultItem.getField(SearchField.DESCRIPTION);
    if (shortDescription != null) {
      resultItemBuilder.append("<div class='chat_search_entry_shortdesc'>");
      resultItemBuilder.append(escapeHtml(shortDescription));
      resultItemBuilder.append("</div>\n");
    }
    return resultItemBuilder.toString();
  }
}
