package com.valtevik.feedback.database.entities.constants;

/**
 * Only two modes exist: every comment is moderated, or none is.
 */
public enum SiteCommentsModeration {
  /**
   * Any comment will be moderated.
   */
  ALL, 

  /**
   * No moderation of the comments is required.
   */
  NONE;
  
}
