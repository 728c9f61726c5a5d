/*
 * The eight actions a comment can undergo, from adding and editing through approval, rejection,
 * resolution and reopening.
 */
package com.valtevik.feedback.database.entities.constants;

public enum CommentAction {
  ADD,
  EDIT,
  DELETE,
  RESTORE,
  APPROVE,
  REJECT,
  RESOLVE,
  REOPEN;
}
