package com.valtevik.webhelp.feedback.search.otss;

import lombok.Data;

@Data
public class IndexStatusResponseDTO {

  /**
   * Commit sha identifier
   */
  private String commitSha;

  /**
   * Current indexing status
   */
  private IndexStatus indexingStatus;

  /**
   * Index creation date
   */
  private long creationDate;

  /**
   * Index update date
   */
  private long updateDate;

  /**
   * If the index has log file available for downloading
   */
  private boolean indexHasLogFile;

}
