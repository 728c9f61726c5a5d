/*
 * Rebuilds subscription expiry notifications. It deletes all rows of eight trial and paid types,
 * then inserts, for each subscription, every notification whose trigger time has already passed.
 * Each new row is dated at a fixed offset from the subscription's endDate. Paid plans trigger 13
 * days before the end, trials 6 days before, both at the end and one day after, trials 8 days
 * after and paid plans 15 days after. Because the delete comes first, rows of these types
 * afterwards reflect only this computation.
 */
package com.valtevik.feedback.migration;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Inserts subscription notifications into DB.
 */

public class SubscriptionNotificationMigration implements Migration {

  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger(SubscriptionNotificationMigration.class);

  /**
   * Half day in milliseconds.
   */
  private static final int HALF_DAY_MILLIS = 1000 * 60 * 60 * 12;

  /**
   * One day in milliseconds.
   */
  private static final int DAY_MILLIS = 1000 * 60 * 60 * 24;

  /**
   * Six days in milliseconds.
   */
  private static final int SIX_DAYS_MILLIS = 6 * DAY_MILLIS;
  
  /**
   * Eight days in milliseconds.
   */
  private static final int EIGHT_DAYS_MILLIS = 8 * DAY_MILLIS;

  /**
   * Thirteen days in milliseconds.
   */
  private static final int THIRTEEN_DAYS_MILLIS = 13 * DAY_MILLIS;

  /**
   * Fifteen days in milliseconds.
   */
  private static final int FIFTEEN_DAYS_MILLIS = 15 * DAY_MILLIS;

  @Override
  public void migrate(Context flywayContext) throws MigrationException {

    Connection connection = flywayContext.getConnection();
    // The IN list has eight placeholders, matching the eight bindings below.
    try (PreparedStatement deleteOldNotificationsSt = connection.prepareStatement("DELETE FROM user_subscription_notifications WHERE notificationType IN (?, ?, ?, ?, ?, ?, ?, ?);");
        PreparedStatement getSubscriptionsSt = connection.prepareStatement("SELECT * FROM user_subscriptions;");
        PreparedStatement insertNotificationSt = connection.prepareStatement("INSERT INTO user_subscription_notifications (userId, notificationType, date) VALUES (?, ?, ?);");) {

      deleteOldNotificationsSt.setString(1, "TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS");
      deleteOldNotificationsSt.setString(2, "TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY");
      deleteOldNotificationsSt.setString(3, "TRIAL_SUBSCRIPTION_EXPIRED");
      deleteOldNotificationsSt.setString(4, "TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS");
      deleteOldNotificationsSt.setString(5, "PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS");
      deleteOldNotificationsSt.setString(6, "PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY");
      deleteOldNotificationsSt.setString(7, "PAID_SUBSCRIPTION_EXPIRED");
      deleteOldNotificationsSt.setString(8, "PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS");
      deleteOldNotificationsSt.executeUpdate();

      try (
        ResultSet resultSet = getSubscriptionsSt.executeQuery();){
        while (resultSet.next()) {
          int userId = resultSet.getInt("userId");
          long endDate = resultSet.getLong("endDate");
          String status = resultSet.getString("status");
          // Read for each row and compared with endDate, so which notifications get inserted
          // depends on when the migration runs.
          long currentTime = System.currentTimeMillis();

          // The offsets are int constants; the largest, fifteen days, is 1,296,000,000 ms, which
          // is below Integer.MAX_VALUE. Subtracting from the long endDate widens to long. With
          // endDate E, a paid plan at or past E minus 13 days gets a row dated E minus 13.5 days.
          if (currentTime >= endDate - THIRTEEN_DAYS_MILLIS && SubscriptionPlanStatus.PAID.name().equals(status)) {
            insertNotificationSt.setInt(1, userId);
            insertNotificationSt.setString(2, "PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS");
            insertNotificationSt.setLong(3, endDate - THIRTEEN_DAYS_MILLIS - HALF_DAY_MILLIS);
            insertNotificationSt.executeUpdate();
          }
          // A trial at or past E minus 6 days gets a row dated E minus 6.5 days.
          if (currentTime >= endDate - SIX_DAYS_MILLIS && SubscriptionPlanStatus.TRIAL.name().equals(status)) {
            insertNotificationSt.setInt(1, userId);
            insertNotificationSt.setString(2, "TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS");
            insertNotificationSt.setLong(3, endDate - SIX_DAYS_MILLIS - HALF_DAY_MILLIS);
            insertNotificationSt.executeUpdate();
          }
          // Once endDate is reached, the "less than a day" type for the plan is inserted, dated
          // half a day before E.
          if (currentTime >= endDate) {
            insertNotificationSt.setInt(1, userId);
            if (SubscriptionPlanStatus.TRIAL.name().equals(status)) {
              insertNotificationSt.setString(2, "TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY");
            } else if (SubscriptionPlanStatus.PAID.name().equals(status)) {
              insertNotificationSt.setString(2, "PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY");
            }
            insertNotificationSt.setLong(3, endDate - HALF_DAY_MILLIS);
            insertNotificationSt.executeUpdate();
          }
          // One full day after E, the expired type is inserted, dated E plus half a day.
          if (currentTime >= endDate + DAY_MILLIS) {
            insertNotificationSt.setInt(1, userId);
            if (SubscriptionPlanStatus.TRIAL.name().equals(status)) {
              insertNotificationSt.setString(2, "TRIAL_SUBSCRIPTION_EXPIRED");
            } else if (SubscriptionPlanStatus.PAID.name().equals(status)) {
              insertNotificationSt.setString(2, "PAID_SUBSCRIPTION_EXPIRED");
            }
            insertNotificationSt.setLong(3, endDate + HALF_DAY_MILLIS);
            insertNotificationSt.executeUpdate();
          }
          // Eight days after E, trials get a row dated E plus 7.5 days.
          if (currentTime >= endDate + EIGHT_DAYS_MILLIS && SubscriptionPlanStatus.TRIAL.name().equals(status)) {
            insertNotificationSt.setInt(1, userId);
            insertNotificationSt.setString(2, "TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS");
            insertNotificationSt.setLong(3, endDate + EIGHT_DAYS_MILLIS - HALF_DAY_MILLIS);
            insertNotificationSt.executeUpdate();
          }
          // Fifteen days after E, paid plans get a row dated E plus 14.5 days.
          if (currentTime >= endDate + FIFTEEN_DAYS_MILLIS && SubscriptionPlanStatus.PAID.name().equals(status)) {
            insertNotificationSt.setInt(1, userId);
            insertNotificationSt.setString(2, "PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS");
            insertNotificationSt.setLong(3, endDate + FIFTEEN_DAYS_MILLIS - HALF_DAY_MILLIS);
            insertNotificationSt.executeUpdate();
          }
        }
      }
    } catch (SQLException exception) {
      // Logged before wrapping, so the SQL cause is recorded even if the caller discards it.
      log.error("Migration Error: ", exception);
      throw new MigrationException("Failed to execute script", exception);
     }
  }
 }
