/*
 * Jackson-bound search arguments; unknown JSON properties are ignored, and the descriptions tell
 * the model what each field should hold.
 */
package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.List;

import lombok.Data;

@JsonIgnoreProperties(
    ignoreUnknown = true
)
@Data
public class SearchInput {
  @JsonPropertyDescription("The user's unaltered reply. This is useful when determining which of the search results best matches the user's reply.")
  private String originalUserReply;

  /**
   * The description asks for several varied queries so that one call covers different wordings.
   */
  @JsonPropertyDescription("A series of 3-5 diverse Lucene queries to find specific information by emulating human search behavior. Use varied wording, synonyms, and different query structures for precision. Incorporate Lucene syntax, such as `AND`, `OR`, `+`, `-`, wildcards, and boosting where appropriate. Aim to refine results iteratively, considering how a user might adjust their queries based on initial findings.")
  private List<String> queries;
}
