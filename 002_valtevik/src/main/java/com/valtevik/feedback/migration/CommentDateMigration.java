/*
 * Converts each comment's creationDate from a SQL timestamp to milliseconds since the epoch stored
 * as BIGINT. It adds a temporary newDate column, copies every row's timestamp into it as
 * milliseconds keyed by commentId, drops the old column, then renames newDate to creationDate. The
 * order matters: the copy needs both columns present, and the rename needs the old name freed.
 */
package com.valtevik.feedback.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.flywaydb.core.api.migration.Context;

/** 
 * Change comment creation date from datetime to long type
 */

public class CommentDateMigration implements Migration {
    /**
   * Name of the comment identifier column.
   */
  private static final String commentIdColumn = "commentId";
  
  /**
   * Read as a timestamp before the conversion; the renamed BIGINT column takes this same name
   * afterwards.
   */
  private static final String creationDateColumn = "creationDate";
  
  @Override
  public void migrate(Context flywayContext) throws MigrationException {
    Connection connection = flywayContext.getConnection();
    try (
      PreparedStatement addColumnSt = connection.prepareStatement("ALTER TABLE `comments` ADD `newDate` BIGINT");
      PreparedStatement updateCommentSt = connection.prepareStatement("UPDATE `comments` SET `newDate`= ? WHERE " + commentIdColumn + " = ?");
      PreparedStatement getCommentSt = connection.prepareStatement("SELECT * from `comments`");
      PreparedStatement dropColumnSt = connection.prepareStatement("ALTER TABLE `comments` DROP COLUMN `creationDate`");
      PreparedStatement changeColumnRenameSt = connection.prepareStatement("ALTER TABLE `comments`CHANGE `newDate` `creationDate` BIGINT");
    ) {
      // newDate starts out nullable, so existing rows stay valid until the loop fills them.
      addColumnSt.executeUpdate();

      try (ResultSet resultSet = getCommentSt.executeQuery();) {
        while (resultSet.next()) {
          int commentId = resultSet.getInt(commentIdColumn);
          Timestamp date = resultSet.getTimestamp(creationDateColumn);
          // getTime yields milliseconds since the epoch; a timestamp one second after the epoch
          // becomes 1000.
          long newValue = date.getTime();
          updateCommentSt.setLong(1, newValue);
          updateCommentSt.setInt(2, commentId);
          updateCommentSt.executeUpdate();
        }
      }

      // Dropped only after every row has been copied, otherwise the original values would be lost.
      dropColumnSt.executeUpdate();

      // The rename gives the BIGINT column the original name, so readers of creationDate now get a
      // long.
      changeColumnRenameSt.executeUpdate();
      
    } catch (SQLException exception) {
      throw new MigrationException("Failed to execute script", exception);
    }
  }
}
