package com.valtevik.webhelp.feedback.chatbot.c;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Equality and hash code come from the fields map alone.
 */
@Getter
@EqualsAndHashCode
@ToString
public class SearchResultItem implements Cloneable {
  private Map<SearchField, String> fields = new HashMap<>();
  
  /**
   * Sets the search field.
   * 
   * @param field Search field.
   * @param value Value of the field. If null, then the field is removed.
   */
  public void setField(SearchField field, String value) {
    // A null field is ignored; a null value removes the entry, so the map never holds nulls.
    if (field != null) {
      if (value == null) {
        fields.remove(field);
      } else {
        fields.put(field, value);
      }
    }
  }
  
  /**
   * Returns the field value.
   * 
   * @param field Search field.
   */
  public String getField(SearchField field) {
    String result = null;
    if (fields != null && field != null) {
      result = fields.get(field);

      // Use text content as fallback.
      if (result == null
          && field == SearchField.MD_CONTENT) {
        result = fields.get(SearchField.TEXT_CONTENT);
      }
    }

    return result;
  }

  /**
   * Clones the search result item.
   */
  @Override
  public SearchResultItem clone() {
    SearchResultItem si = new SearchResultItem();
    if (fields != null) {
      // New map with the same entries; the values are immutable strings, so the copy is
      // independent.
      si.fields = new HashMap<>(this.fields);
    }

    return si;

  }
}
