package com.valtevik.webhelp.feedback.search.otss;

import java.util.Map;

import lombok.Data;

@Data
public class SearchDocument {

  /**
   * Fields mapped to values, Document's fields
   */
  private Map<String, String> fields;
}
