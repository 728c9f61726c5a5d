/*
 * JSON shape of the corrected query returned by the query-fixing prompt.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchQueryDTO {
  private String query;

}
