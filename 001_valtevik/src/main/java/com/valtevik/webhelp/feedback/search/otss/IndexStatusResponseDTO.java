/*
 * Reports an index's commit SHA, indexing status, and creation and update times as long values.
 */
package com.valtevik.webhelp.feedback.search.otss;

import lombok.Data;

@Data
public class IndexStatusResponseDTO {

  private String commitSha;
  private IndexStatus indexingStatus;
  private long creationDate;
  private long updateDate;
  
}
