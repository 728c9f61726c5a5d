package com.valtevik.feedback.database.entities.custom;

/**
 * Counter values for comments.
 */
public interface CommentsCountBySitePage {
  /**
   * Getters are matched by name to the aliases in the backing query.
   */
  Long getSitePageId();
  Long getCommentsCount();
}
