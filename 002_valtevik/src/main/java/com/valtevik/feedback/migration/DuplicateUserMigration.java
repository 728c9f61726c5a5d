/*
 * Merges user rows in the same organization whose emails differ only in letter case into the row
 * with the lowest userId. A grouping query returns, for each such group, the lowest id plus arrays
 * of all ids and roles. For every other id it deletes matching invitations, moves that user's
 * references onto the kept user, and deletes the duplicate with its dependent rows. The kept user
 * then gets the highest role of the group. Finally all stored emails are lowercased. The query
 * relies on the database supporting ARRAY_AGG.
 */
package com.valtevik.feedback.migration;

import com.valtevik.feedback.database.entities.constants.OrganizationRoles;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Remove duplicate users from DB.
 */

public class DuplicateUserMigration implements Migration {

  private static final Logger log = LoggerFactory.getLogger(DuplicateUserMigration.class);

  @Override
  public void migrate(Context flywayContext) throws MigrationException {
    Connection connection = flywayContext.getConnection();

    // HAVING COUNT(*) > 1 keeps only groups that hold duplicates. For example, "A@x" with id 7 and
    // "a@x" with id 3 in organization 5 yield normalized_email a@x, first_user_id 3 and user_ids
    // containing 3 and 7.
    String SELECT_DUPLICATES =
      "SELECT LOWER(email) AS normalized_email, organizationId, " +
        "MIN(userId) AS first_user_id, " +
        "ARRAY_AGG(userId) AS user_ids, " +
        "ARRAY_AGG(organizationRole) AS organization_roles " +
        "FROM users " +
        "GROUP BY LOWER(email), organizationId " +
        "HAVING COUNT(*) > 1";

    try (
      PreparedStatement selectSt = connection.prepareStatement(SELECT_DUPLICATES);
      ResultSet resultSet = selectSt.executeQuery();
    ) {
      while (resultSet.next()) {
        String email = resultSet.getString("normalized_email");
        int organizationId = resultSet.getInt("organizationId");
        int firstUserId = resultSet.getInt("first_user_id");
        Array userIdsArray = resultSet.getArray("user_ids");
        Array rolesArray = resultSet.getArray("organization_roles");
        // The cast requires the driver to return the aggregated ids as Integer[].
        Integer[] userIds = (Integer[]) userIdsArray.getArray();

        // The kept id is also in the array, so the comparison below skips it and only the other
        // ids are merged.
        for (int dupUserId : userIds) {
          if (dupUserId != firstUserId) {
            // Deletes invitations whose lowercased email equals the group's email and whose
            // organization matches. The statement runs once per removed duplicate, but after the
            // first pass later passes match no rows.
            try (
              PreparedStatement deleteStEmails = connection.prepareStatement(
                "DELETE FROM invited_users " +
                  "USING organizations " +
                  "WHERE invited_users.organizationId = organizations.organizationId " +
                  " AND LOWER(invited_users.userEmail) = ? " +
                  " AND organizations.id = ?;");
            ) {
              deleteStEmails.setString(1, email);
              deleteStEmails.setInt(2, organizationId);
              deleteStEmails.executeUpdate();
            }

            // References are moved before the delete, so rows that pointed at the duplicate end up
            // pointing at the kept id rather than at a removed user.
            reassignUserReferences(connection, firstUserId, dupUserId);
            deleteUser(connection, dupUserId);
          }
        }

        // The roles include the kept user's own role, so the result can only be the same as that
        // role or higher.
        String[] roles = (String[]) rolesArray.getArray();
        OrganizationRoles highestRole = OrganizationRoles.getHighestRole(roles);
        updateOrganizationRole(connection, firstUserId, highestRole);
      }

      // Runs once, after all groups have been merged, and lowercases every email in both tables,
      // including users that had no duplicates.
      normalizeEmails(connection);
    } catch (SQLException exception) {
      // Logged before wrapping, so the SQL cause appears in the application log as well as in the
      // thrown exception.
      log.error("Migration Error: ", exception);
      throw new MigrationException("Failed to execute script", exception);
    }
  }

  /**
   * Both updates are table-wide with no filter, matching the LOWER() form used when the duplicates
   * were detected.
   */
  private static void normalizeEmails(Connection connection) throws SQLException {
    String UPDATE_EMAIL_LOWERCASE = "UPDATE users SET email = LOWER(email)";
    try (PreparedStatement updateStmt = connection.prepareStatement(UPDATE_EMAIL_LOWERCASE)) {
      updateStmt.executeUpdate();
    }

    String UPDATE_INVITED_EMAIL_LOWERCASE = "UPDATE invited_users SET useremail = LOWER(useremail)";
    try (PreparedStatement updateStmt = connection.prepareStatement(UPDATE_INVITED_EMAIL_LOWERCASE)) {
      updateStmt.executeUpdate();
    }
  }

  /**
   * Tables whose rows can be repointed freely get a plain userId rewrite. Tables keyed by user
   * plus another id go through reassignByUserColumn so the kept user never gets a second row for
   * the same pair. Release notifications are merged separately.
   */
  private static void reassignUserReferences(Connection connection, int userId, int dupId) throws SQLException {
    executeWithIds(connection, "UPDATE assistant_threads SET userId = ? WHERE userId = ?", userId, dupId);
    executeWithIds(connection, "UPDATE comments SET userId = ? WHERE userId = ?", userId, dupId);
    executeWithIds(connection, "UPDATE comments SET lastEditUserId = ? WHERE lastEditUserId = ?", userId, dupId);
    executeWithIds(connection, "UPDATE comments_actions_history SET userId = ? WHERE userId = ?", userId, dupId);
    executeWithIds(connection, "UPDATE invited_users SET invitedByUserId = ? WHERE invitedByUserId = ?", userId, dupId);
    reassignPageRatingFeedback(connection, userId, dupId);
    reassignSiteRoles(connection, userId, dupId);
    reassignSiteEmailNotifications(connection, userId, dupId);
    mergeApplicationReleaseNotifications(connection, userId, dupId);
  }

  /**
   * Removes the duplicate's rows in dependent tables first and the users row last; both
   * ownership-transfer columns are cleared.
   */
  private static void deleteUser(Connection connection, int userId) throws SQLException {
    executeWithUserId(connection, "DELETE FROM email_notifications WHERE userId = ?", userId);
    executeWithUserId(connection, "DELETE FROM transfer_ownership WHERE c_ownerid = ?", userId);
    executeWithUserId(connection, "DELETE FROM transfer_ownership WHERE n_ownerid = ?", userId);
    executeWithUserId(connection, "DELETE FROM ldap_credentials WHERE userId = ?", userId);
    executeWithUserId(connection, "DELETE FROM oauth_credentials WHERE userId = ?", userId);
    executeWithUserId(connection, "DELETE FROM platform_credentials WHERE userId = ?", userId);
    executeWithUserId(connection, "DELETE FROM user_details WHERE userId = ?", userId);
    executeWithUserId(connection, "DELETE FROM users WHERE userId = ?", userId);
  }

  /**
   * Besides setting the role by its enum name, this also lowercases the kept user's email.
   */
  private static void updateOrganizationRole(Connection connection, int userId, OrganizationRoles role) throws SQLException {
    String UPDATE_USER_ROLE_AND_EMAIL = "UPDATE users SET email = LOWER(email), organizationRole = ? WHERE userId = ?";
    try (PreparedStatement st = connection.prepareStatement(UPDATE_USER_ROLE_AND_EMAIL)) {
      st.setString(1, role.name());
      st.setInt(2, userId);
      st.executeUpdate();
    }
  }

  /**
   * Keeps at most one user's set of release notifications. For example, if kept user 3 already has
   * one row, duplicate 7's rows are deleted; if user 3 has none, user 7's rows are moved to 3.
   */
  private static void mergeApplicationReleaseNotifications(Connection connection, int userId, int dupId) throws SQLException {
    String select = "SELECT COUNT(*) FROM application_release_notifications WHERE userId = ?";
    try (PreparedStatement selectSt = connection.prepareStatement(select)) {
      selectSt.setInt(1, userId);
      try (ResultSet rs = selectSt.executeQuery()) {
        // COUNT(*) always returns exactly one row, so next() is called without checking its
        // result.
        rs.next();
        if (rs.getInt(1) > 0) {
          executeWithUserId(connection, "DELETE FROM application_release_notifications WHERE userId = ?", dupId);
        } else {
          executeWithIds(connection, "UPDATE application_release_notifications SET userId = ? WHERE userId = ?", userId, dupId);
        }
      }
    }
  }

  private static void reassignSiteRoles(Connection connection, int userId, int dupId) throws SQLException {
    reassignByUserColumn(connection, "site_user_role", "siteId", userId, dupId);
  }

  private static void reassignSiteEmailNotifications(Connection connection, int userId, int dupId) throws SQLException {
    reassignByUserColumn(connection, "user_site_email_notifications", "siteId", userId, dupId);
  }

  private static void reassignPageRatingFeedback(Connection connection, int userId, int dupId) throws SQLException {
    reassignByUserColumn(connection, "page_ratings_feedback", "pageRatingId", userId, dupId);
  }

  /**
   * For each value in the given column owned by removeUserId, checks whether keepUserId already
   * has the same value. If so, the duplicate's row is deleted; otherwise it is moved. For example,
   * in site_user_role, if duplicate 7 has sites 10 and 11 and kept user 3 has site 10, then (7,10)
   * is deleted and (7,11) becomes (3,11). The table and column names are formatted into the SQL
   * text, and all three callers pass fixed literals.
   */
  private static void reassignByUserColumn(Connection connection, String table, String column,
                                           int keepUserId, int removeUserId) throws SQLException {
    try (PreparedStatement selectSt = connection.prepareStatement(
      String.format("SELECT %s FROM %s WHERE userId = ?", column, table))) {

      selectSt.setInt(1, removeUserId);

      try (ResultSet rs = selectSt.executeQuery()) {
        while (rs.next()) {
          int id = rs.getInt(column);
          try (PreparedStatement checkAndUpdateSt = connection.prepareStatement(
            String.format(
              "SELECT COUNT(*) FROM %s WHERE userId = ? AND %s = ?", table, column))) {
            checkAndUpdateSt.setInt(1, keepUserId);
            checkAndUpdateSt.setInt(2, id);

            try (ResultSet checkRs = checkAndUpdateSt.executeQuery()) {
              checkRs.next();
              int countKeep = checkRs.getInt(1);

              if (countKeep > 0) {
                // There's already a mapping, so just remove duplicate
                try (PreparedStatement deleteSt = connection.prepareStatement(
                  String.format("DELETE FROM %s WHERE userId = ? AND %s = ?", table, column))) {
                  deleteSt.setInt(1, removeUserId);
                  deleteSt.setInt(2, id);
                  deleteSt.executeUpdate();
                }
              } else {
                // Safe to update
                try (PreparedStatement updateSt = connection.prepareStatement(
                  String.format("UPDATE %s SET userId = ? WHERE userId = ? AND %s = ?", table, column))) {
                  updateSt.setInt(1, keepUserId);
                  updateSt.setInt(2, removeUserId);
                  updateSt.setInt(3, id);
                  updateSt.executeUpdate();
                }
              }
            }
          }
        }
      }
    }
  }
  
  private static void executeWithUserId(Connection connection, String sql, int userId) throws SQLException {
    try (PreparedStatement st = connection.prepareStatement(sql)) {
      st.setInt(1, userId);
      st.executeUpdate();
    }
  }

  /**
   * Binds the kept id first and the duplicate id second, so every SQL string passed here must
   * place the new value before the old one.
   */
  private static void executeWithIds(Connection connection, String sql, int userId, int dupId) throws SQLException {
    try (PreparedStatement st = connection.prepareStatement(sql)) {
      st.setInt(1, userId);
      st.setInt(2, dupId);
      st.executeUpdate();
    }
  }
}
