package com.valtevik.webhelp.feedback.search.otss;

/**
* Parameters sent to the search server.
*
*/
public abstract class SearchRequestParams {
  
 /** Parameter 'pageSize' */
 public static final String PAGE_SIZE = "pageSize";
 
 /** Parameter 'searchQuery' */
 public static final String SEARCH_QUERY = "searchQuery";
 
 /** Parameter 'facetsCollection' */
 public static final String FACETS_COLLECTION = "facetsCollection";
 
 /** Parameter 'highlightMaxHitNumber' */
 public static final String HIGHLIGHT_MAX_HIT_NUMBER = "highlightMaxHitNumber";
 
 /** Parameter 'highlightEndTag' */
 public static final String HIGHLIGHT_END_TAG = "highlightEndTag";
 
 /** Parameter 'highlightStartTag' */
 public static final String HIGHLIGHT_START_TAG = "highlightStartTag";
 
 /** Parameter 'highlight' */
 public static final String HIGHLIGHT = "highlight";
 
 /** Parameter 'defaultJoinOperator' */
 public static final String DEFAULT_JOIN_OPERATOR = "defaultJoinOperator";
 
 /** Parameter 'exactSearch' */
 public static final String EXACT_SEARCH = "exactSearch";
 
 /** Parameter 'currentPage' */
 public static final String CURRENT_PAGE = "currentPage";
 
 /** Parameter 'ignoredElements' */
 public static final String IGNORED_ELEMENTS = "ignoredElements";
 
 /** Parameter 'baseUrl' */
 public static final String BASE_URL = "baseUrl";
 
 /** Parameter 'lang' */
 public static final String LANG = "lang";
 
 /** Parameter 'semanticSearchEnabled' */
 public static final String SEMANTIC_SEARCH_ENABLED = "semanticSearchEnabled";
 
 /** Parameter 'semanticSearchToken' */
 public static final String SEMANTIC_SEARCH_TOKEN = "semanticSearchToken";
 
 /**
  * Only constants live here; the private constructor prevents instances. TextSearchClient sends
  * these strings unchanged as query keys, so renaming one changes what the text search server
  * receives. Multi-valued data such as facets is joined into a single value before being sent.
  */
 private SearchRequestParams() {
   // Empty constructor
 }
}
