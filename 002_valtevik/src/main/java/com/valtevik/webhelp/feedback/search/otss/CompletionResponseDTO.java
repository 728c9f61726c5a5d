/*
 * Holds one autocomplete suggestion with its score; the controller keeps only the suggestion.
 */
package com.valtevik.webhelp.feedback.search.otss;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class CompletionResponseDTO {

  // query result score
  private Float score;

  // completion suggestion
  private String suggestion;
}
