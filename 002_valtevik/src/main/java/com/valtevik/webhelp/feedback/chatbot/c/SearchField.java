/*
 * Maps each result field to the key it has in the search index documents, read through getValue.
 */
package com.valtevik.webhelp.feedback.chatbot.c;

import lombok.Getter;

public enum SearchField {
  
  URI("uri"),
  TITLE("title"),
  DESCRIPTION("desc"),
  MD_CONTENT("markdown_content"), 
  TEXT_CONTENT("text"),
  BREADCRUMB("breadcrumb");
  
  @Getter
  private String value;

  private SearchField(String value) {
    this.value = value;    
  }
  

}
