/*
 * Builds TextSearchIndexDTO values from the locally stored index record and the status reported by
 * the search service. One overload covers versions without an index; the other merges live status
 * and schedule data.
 */
package com.valtevik.webhelp.feedback.search;

import com.valtevik.feedback.database.entities.TextSearchIndex;
import com.valtevik.webhelp.feedback.search.otss.IndexStatusResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.IndexStatus;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class TextSearchIndexDTOConverter {

  private static final String DEFAULT_TEXT_INDEX_LANGUAGE = "en";

  /**
   * Accepts a null index. In that case searchIndex becomes null and language falls back to "en",
   * while lastIndexedDate and automaticIndexingTriggerPeriod keep their defaults of 0.
   */
  public TextSearchIndexDTO convertFrom(TextSearchIndex index,
      IndexStatus status) {
    return TextSearchIndexDTO.builder()
        .searchIndex(Optional.ofNullable(index).map(TextSearchIndex::getSearchIndex).orElse(null))
        .status(status)
        .language(Optional.ofNullable(index).map(idx -> idx.getVersion().getTextSearchLanguage()).orElse(DEFAULT_TEXT_INDEX_LANGUAGE))
        .build();
  }

  /**
   * Needs a non-null index and indexStatus, because language and status are read from them
   * directly.
   */
  public TextSearchIndexDTO convertFrom(TextSearchIndex index,
      IndexStatusResponseDTO indexStatus, Integer automaticIndexingTriggerPeriod) {
    // lastIndexedDate prefers the update date and uses the creation date only when the update date
    // is 0; for example, an update date of 0 and a creation date of 1700 give 1700.
    return TextSearchIndexDTO.builder()
        .searchIndex(Optional.ofNullable(index).map(TextSearchIndex::getSearchIndex).orElse(null))
        .status(indexStatus.getIndexingStatus())
        .lastIndexedDate(indexStatus.getUpdateDate() != 0 ? indexStatus.getUpdateDate() : indexStatus.getCreationDate())
        .language(index.getVersion().getTextSearchLanguage())
        .automaticIndexingTriggerPeriod(automaticIndexingTriggerPeriod)
        .build();
  }
}
