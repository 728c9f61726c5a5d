/*
 * Pairs each of the twelve comment fields with its camel-case column name string, which
 * getColumnName returns.
 */
package com.valtevik.feedback.database.entities.constants;

public enum CommentsTableColumn {

  COMMENT_ID("commentId"), CONTENT("content"), USER_ID("userId"),
  REFERED_COMMENT("referedComment"), STATE("state"), PAGE("page"),
  DEPLOYMENT_ID("deploymentId"), LAST_EDIT_USER_ID("lastEditUserId"), TOPIC_TITLE("topicTitle"),
  CREATION_DATE("creationDate"), IS_LEGACY("isLegacy"), DELETION_DATE("deletionDate");

  private String columnName;

  public String getColumnName() {
    return columnName;
  }

  /**
   * The name is set once per constant at class load and is never changed, because no setter
   * exists.
   */
  CommentsTableColumn(String columnName) {
    this.columnName = columnName;
  }
}
