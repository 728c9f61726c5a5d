/*
 * Lists the fields a search result item can hold, each paired with the key under which that field
 * appears in an index document's field map.
 */
package com.valtevik.webhelp.feedback.chatbot.search;

public enum SearchField {
  URI("uri"),
  TITLE("title"),
  DESCRIPTION("desc"),
  MD_CONTENT("markdown_content"),
  TEXT_CONTENT("text"),
  BREADCRUMB("breadcrumb");

  private String value;
  
  public String getValue() {
    return value;
  }

  SearchField(String value) {
    this.value = value;
  }
}
