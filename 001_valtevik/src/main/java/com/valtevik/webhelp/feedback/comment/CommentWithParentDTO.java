package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A comment with the name of the author of the comment it replies to (null for a top-level one).
 */
@Getter
@AllArgsConstructor
public class CommentWithParentDTO {
  private Comment comment;
  private String parentOwner;
}
