package com.valtevik.feedback.database.entities;

/**
 * The status filter used for comments.
 */
public enum StatusCommentsFilter {
  
  /**
   * Consider comments that are not resolved.
   */
  NOT_RESOLVED,

  /**
   * Consider comments that are waiting for approval.
   */
  WAITING_FOR_APPROVAL,

  /**
   * Consider all available comments.
   */
  ALL_AVAILABLE

}
