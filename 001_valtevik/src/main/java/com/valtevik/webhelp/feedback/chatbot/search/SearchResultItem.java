/*
 * Holds one search hit as a map from SearchField to string value, with equality, hashing and
 * toString generated from that map.
 */
package com.valtevik.webhelp.feedback.chatbot.search;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class SearchResultItem implements Cloneable {
  private Map<SearchField, String> fields = new HashMap<>();

  public String getField(SearchField name) {
    if (fields == null) {
      return null;
    }
    if (name == null) {
      return null;
    }
    String value = fields.get(name);
    // Markdown content falls back to the plain text field, so asking for MD_CONTENT yields text
    // when no markdown was stored.
    if (value == null && name == SearchField.MD_CONTENT) {
      value = fields.get(SearchField.TEXT_CONTENT);
    }
    return value;
  }

  public void setField(SearchField name, String value) {
    if (name == null) {
      return;
    }
    // A null value removes the key instead of storing null, so the map never holds null values.
    if (value == null) {
      fields.remove(name);
    } else {
      fields.put(name, value);
    }
  }

  @Override
  public SearchResultItem clone() {
    SearchResultItem clone = new SearchResultItem();
    if (fields != null) {
      clone.fields = new HashMap<>(fields);
    }
    return clone;
  }
}
