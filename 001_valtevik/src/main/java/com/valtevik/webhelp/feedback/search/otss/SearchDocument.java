/*
 * Holds one document's fields as a map from name to string value.
 */
package com.valtevik.webhelp.feedback.search.otss;

import java.util.Map;

import lombok.Data;

@Data
public class SearchDocument {
  
  private Map<String, String> fields;

}
