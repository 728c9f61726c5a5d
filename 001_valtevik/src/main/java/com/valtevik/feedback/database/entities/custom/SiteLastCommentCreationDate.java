package com.valtevik.feedback.database.entities.custom;

import java.io.Serializable;

/**
 * The date of the last comment created for a site.
 */
public interface SiteLastCommentCreationDate extends Serializable {
  Integer getSiteId();
  /**
   * Latest creation value for the site, returned as a Long.
   */
  Long getLastCommentCreationDate();
}
