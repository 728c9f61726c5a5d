/*
 * Lowercase string codes for comment states, kept as constants instead of an enum. values() builds
 * a new array on each call, in declaration order, so a caller may change it without affecting
 * others. Any new state has to be added there by hand.
 */
package com.valtevik.feedback.database.entities.constants;

public class CommentState {

  public static final String NEW = "new";
  public static final String OPEN = "open";
  public static final String APPROVED = "approved";
  public static final String REJECTED = "rejected";
  public static final String DELETED = "deleted";
  public static final String RESOLVED = "resolved";
  public static final String REOPENED = "reopened";


  public static String[] values() {
    return new String[] { NEW, OPEN, APPROVED, REJECTED, DELETED, RESOLVED, REOPENED };
  }
}
