package com.valtevik.feedback.database.entities.custom;

/**
 * Counter values for comments.
 */
public interface CommentsCountByVersion {
  /**
   * Getters are matched by name to the aliases in the backing query.
   */
  Integer getVersionId();
  Long getCommentsCount();
}
