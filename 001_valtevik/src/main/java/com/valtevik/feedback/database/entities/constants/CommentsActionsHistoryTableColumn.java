/*
 * Ties each field of a comment action history record to its camel-case column name, which
 * getColumnName returns for building queries or mappings.
 */
package com.valtevik.feedback.database.entities.constants;

public enum CommentsActionsHistoryTableColumn {

  ID("id"), USER_ID("userId"), USER_IP("userIp"), COMMENT_ID("commentId"),
  OLD_STATE("oldState"), ACTION("action"), DATE("date");

  private String columnName;

  public String getColumnName() {
    return columnName;
  }

  CommentsActionsHistoryTableColumn(String columnName) {
    this.columnName = columnName;
  }
}
