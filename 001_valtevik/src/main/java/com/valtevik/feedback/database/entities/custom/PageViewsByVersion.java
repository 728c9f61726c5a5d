package com.valtevik.feedback.database.entities.custom;

/**
 * Counter values for page views.
 */
public interface PageViewsByVersion {
  /**
   * Getters are matched by name to the aliases in the backing query.
   */
  Integer getVersionId();
  Long getPageViewsCount();
}
