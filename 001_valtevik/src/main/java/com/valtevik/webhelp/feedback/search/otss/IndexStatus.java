package com.valtevik.webhelp.feedback.search.otss;

/**
 * Enum for the index status.
 */
public enum IndexStatus {
  /** The index is not created yet. */
  NOT_CREATED,
  /** Index scheduled for creation.*/
  SCHEDULED,
  /** Index creation in progress.*/
  IN_PROGRESS,
  /** Index ready to be used.*/
  READY,
  /** Index creation failed. */
  FAILED,
  /** Index update was terminated */
  TERMINATED
}
