package com.valtevik.webhelp.feedback.search;

import static java.util.Optional.ofNullable;

import com.valtevik.feedback.database.entities.TextSearchIndex;
import com.valtevik.webhelp.feedback.search.otss.IndexStatusResponseDTO;
import com.valtevik.webhelp.feedback.search.otss.IndexStatus;

import org.springframework.stereotype.Component;

@Component
public class TextSearchIndexDTOConverter {

  /**
   * This matches the DTO's own default and is used when no index entity exists.
   */
  private static final String DEFAULT_TEXT_INDEX_LANGUAGE = "en";

  /**
   * Converts from TextSearchIndex to a TextSearchIndexDTO.
   *
   * @param textSearchIndex The TextSearchIndex entity.
   * @param status          The status of the text search index.
   * @return The converted TextSearchIndexDTO.
   */
  public TextSearchIndexDTO convertFrom(final TextSearchIndex textSearchIndex, IndexStatus status) {
    // textSearchIndex may be null when no index exists yet. searchIndex is then null and language
    // is "en", while lastIndexedDate and the trigger period keep their defaults (0).
    return TextSearchIndexDTO.builder()
      .searchIndex(ofNullable(textSearchIndex).map(TextSearchIndex::getSearchIndex).orElse(null))
      .status(status)
      .language(ofNullable(textSearchIndex).map(ti -> ti.getVersion().getTextSearchLanguage()).orElse(DEFAULT_TEXT_INDEX_LANGUAGE))
      .build();
  }

  /**
   * Converts from TextSearchIndex to a TextSearchIndexDTO.
   *
   * @param textSearchIndex The TextSearchIndex entity.
   * @param status          The response from OTSS containing the status of a text search index.
   * @return The converted TextSearchIndexDTO.
   */
  public TextSearchIndexDTO convertFrom(final TextSearchIndex textSearchIndex, IndexStatusResponseDTO status,
                                        Integer automaticIndexingTriggerPeriod) {
    // status must be non-null. A non-null entity must have a version, since its language is read
    // through getVersion().
    return TextSearchIndexDTO.builder()
      .searchIndex(ofNullable(textSearchIndex).map(TextSearchIndex::getSearchIndex).orElse(null))
      .status(status.getIndexingStatus())
      .lastIndexedDate(status.getUpdateDate())
      .language(ofNullable(textSearchIndex).map(ti -> ti.getVersion().getTextSearchLanguage()).orElse(DEFAULT_TEXT_INDEX_LANGUAGE))
      .automaticIndexingTriggerPeriod(automaticIndexingTriggerPeriod)
      .indexHasLogFile(status.isIndexHasLogFile())
      .build();
  }
}
