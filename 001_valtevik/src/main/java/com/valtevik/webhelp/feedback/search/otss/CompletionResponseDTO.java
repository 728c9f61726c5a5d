/*
 * Holds one completion suggestion and its score; Lombok generates accessors.
 */
package com.valtevik.webhelp.feedback.search.otss;

import lombok.Data;

@Data
public class CompletionResponseDTO {
  
  
  private Float score;
  private String suggestion;

}
