/*
 * Lowercase codes for who may see a comment; values() returns a fresh array holding both.
 */
package com.valtevik.feedback.database.entities.constants;

public class CommentVisibility {

  public static final String ALL_USERS = "all_users";
  public static final String ONLY_MODERATORS = "only_moderators";

  public static String[] values() {
    return new String[] { ALL_USERS, ONLY_MODERATORS };
  }
}
