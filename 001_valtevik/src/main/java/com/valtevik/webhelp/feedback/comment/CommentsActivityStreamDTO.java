/*
 * Holds one batch of activity entries plus a loadMore flag. With no setters, values come only from
 * the two-argument constructor; the empty one leaves content null and loadMore false.
 */
package com.valtevik.webhelp.feedback.comment;

import java.util.List;

public class CommentsActivityStreamDTO {
  private List<CommentActivityDTO> content;
  
  private boolean loadMore;

  public CommentsActivityStreamDTO(List<CommentActivityDTO> content, boolean loadMore) {
    this.content = content;
    this.loadMore = loadMore;
  }
  
  public CommentsActivityStreamDTO() {
  }

  public List<CommentActivityDTO> getContent() {
    return content;
  }

  public boolean isLoadMore() {
    return loadMore;
  }
}
