/*
 * Bundles a list of comment pages, a map from string keys to long counts, and the filter that was
 * applied, so they can be passed around as a single value.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.StatusCommentsFilter;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

public class CommentsDTO {

  /**
   * Each element is a separate Spring Data page, so each one carries its own page number, size and
   * total.
   */
  private List<Page<CommentDTO>> comments;
  
  private Map<String,Long> blockLevelCommentsCount;
  
  private StatusCommentsFilter imposedFilter;

  public List<Page<CommentDTO>> getComments() {
    return comments;
  }

  public Map<String,Long> getBlockLevelCommentsCount() {
    return blockLevelCommentsCount;
  }

  public StatusCommentsFilter getImposedFilter() {
    return imposedFilter;
  }

  public void setComments(List<Page<CommentDTO>> comments) {
    this.comments = comments;
  }

  public void setBlockLevelCommentsCount(Map<String,Long> blockLevelCommentsCount) {
    this.blockLevelCommentsCount = blockLevelCommentsCount;
  }

  public void setImposedFilter(StatusCommentsFilter imposedFilter) {
    this.imposedFilter = imposedFilter;
  }

  /**
   * Leaves all three fields null until the setters are called.
   */
  public CommentsDTO() {
  }

  public CommentsDTO(List<Page<CommentDTO>> comments, Map<String,Long> blockLevelCommentsCount,
      StatusCommentsFilter imposedFilter) {
    this.comments = comments;
    this.blockLevelCommentsCount = blockLevelCommentsCount;
    this.imposedFilter = imposedFilter;
  }
}
