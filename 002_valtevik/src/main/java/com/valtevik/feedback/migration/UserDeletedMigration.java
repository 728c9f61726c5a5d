/*
 * Inserts a placeholder user together with its user_details row, then gives every comment whose
 * userId no longer exists in users to that placeholder. Finally it makes users.email NOT NULL,
 * using DDL chosen by the database type. All statements run on the connection that Flyway
 * supplies, and any SQLException is rethrown as a MigrationException.
 */
package com.valtevik.feedback.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.flywaydb.core.api.migration.Context;

/**
 * Adds the user that takes over the comments of deleted accounts, and makes the e-mail of every
 * user required.
 */
public class UserDeletedMigration implements Migration {

  /**
   * "mysql" selects the MySQL DDL; any other value takes the PostgreSQL path.
   */
  private String databaseType;

  public UserDeletedMigration(String databaseType) {
    this.databaseType = databaseType;
  }

  @Override
  public void migrate(Context flywayContext) throws MigrationException {
    Connection connection = flywayContext.getConnection();
    // All four statements are prepared before any of them runs. The try-with-resources closes the
    // statements but not the connection, which comes from the Flyway context.
    try (
      PreparedStatement insertUserSt = connection.prepareStatement(
          "INSERT INTO users (name, email) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
      PreparedStatement insertDetailsSt = connection.prepareStatement(
          "INSERT INTO user_details (userId, company, creationDate, role) VALUES (?, ?, ?, ?)");
      PreparedStatement orphanCommentsSt = connection.prepareStatement(
          "UPDATE comments SET userId = ? WHERE userId NOT IN (SELECT userId FROM users)");
      PreparedStatement emailRequiredSt = connection.prepareStatement("mysql".equals(databaseType)
          ? "ALTER TABLE users MODIFY email VARCHAR(255) NOT NULL"
          : "ALTER TABLE users ALTER COLUMN email SET NOT NULL");
    ) {
      insertUserSt.setString(1, "User Deleted");
      insertUserSt.setString(2, "userdeleted@userdeleted.com");
      insertUserSt.executeUpdate();
      int deletedUserId;
      // The first column of the first generated-key row is the new user's id. The details insert
      // and the comment update both need this id.
      try (ResultSet keys = insertUserSt.getGeneratedKeys()) {
        keys.next();
        deletedUserId = keys.getInt(1);
      }

      insertDetailsSt.setInt(1, deletedUserId);
      insertDetailsSt.setString(2, "NA");
      // The creation date is the time the migration runs.
      insertDetailsSt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      insertDetailsSt.setString(4, "ROLE_DELETED_DEFAULT");
      insertDetailsSt.executeUpdate();

      // Comments whose author is gone now belong to the deleted user.
      orphanCommentsSt.setInt(1, deletedUserId);
      orphanCommentsSt.executeUpdate();

      // This runs last, and the placeholder row has an email, so that row cannot block the
      // constraint. Any existing row with a null email makes the ALTER fail, and the failure
      // surfaces as a MigrationException.
      emailRequiredSt.executeUpdate();
    } catch (SQLException exception) {
      throw new MigrationException("Failed to execute script", exception);
    }
  }
}
