/*
 * Adds a required endDate column in epoch milliseconds to user_subscriptions, then creates the
 * corporate_subscription_page_views table. The column is added as nullable and every row is filled
 * first. The end date is startDate plus one month for trials or twelve months otherwise, plus one
 * day. Only then is NOT NULL applied, since empty rows would otherwise fail it. The databaseType
 * given to the constructor picks the MySQL or PostgreSQL form of the last two statements.
 */
package com.valtevik.feedback.migration;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.flywaydb.core.api.migration.Context;

/** 
 * Adds the "endDate" field on subscriptions.
 */

public class SubscriptionEndDateMigration implements Migration {
  
  /**
   * These are the 1-based column positions of id, startDate and status in the SELECT.
   */
  private static final int ONE = 1;
  
  private static final int TWO = 2;
  
  private static final int THREE = 3;
    
  /**
   * Compared against "mysql"; any other value, including null, takes the PostgreSQL branch.
   */
  private String databaseType;
  
  /**
   * Constructor.
   * @param databaseType The database type.
   */
  public SubscriptionEndDateMigration(String databaseType) {
    this.databaseType = databaseType;
  }

  @Override
  public void migrate(Context flywayContext) throws MigrationException {
    Connection connection = flywayContext.getConnection();
    try (
      PreparedStatement addColumnSt = connection.prepareStatement("ALTER TABLE user_subscriptions ADD endDate bigint;");
      PreparedStatement getSubscriptionSt = connection.prepareStatement("SELECT id, startDate, status FROM user_subscriptions;");
      PreparedStatement updateSubscriptionSt = connection.prepareStatement("UPDATE user_subscriptions SET endDate=?  WHERE id=?;");
      
      PreparedStatement makeColumnNotNullMySqlSt = connection.prepareStatement("ALTER TABLE user_subscriptions MODIFY COLUMN endDate bigint NOT NULL;");
      PreparedStatement makeColumnNotNullPostgreSqlSt = connection.prepareStatement("ALTER TABLE user_subscriptions ALTER COLUMN endDate SET NOT NULL;");
    ) {
      addColumnSt.executeUpdate();
      
      try (ResultSet resultSet = getSubscriptionSt.executeQuery();) {
        while (resultSet.next()) {
          int id = resultSet.getInt(ONE);
          long startDate = resultSet.getLong(TWO);
          // The stored status must exactly match a SubscriptionPlanStatus constant name. Otherwise
          // valueOf throws IllegalArgumentException, which the SQLException handler does not
          // catch.
          SubscriptionPlanStatus status = SubscriptionPlanStatus.valueOf(resultSet.getString(THREE));
          Integer addMonths = null;
          // Only TRIAL gets one month; every other status gets twelve.
          if (status == SubscriptionPlanStatus.TRIAL) {
            addMonths = 1;
          } else {
            addMonths = 12;
          }
          
          // Month arithmetic runs on the UTC calendar, so lengths vary. For example, a trial
          // starting at 0 ms gains 31 days plus the extra day, giving 32 days, or 2,764,800,000
          // ms.
          long endDate = Instant.ofEpochMilli(startDate)
              .atOffset(ZoneOffset.UTC)
              .plus(addMonths, ChronoUnit.MONTHS)
              // One extra day
              .plus(1, ChronoUnit.DAYS)
              .toInstant()
              .toEpochMilli();
      
          updateSubscriptionSt.setLong(1, endDate);
          updateSubscriptionSt.setInt(2, id);
          updateSubscriptionSt.executeUpdate();
        }
      }
      
     
      // Only the MySQL branch uses IF NOT EXISTS for the new table; the PostgreSQL branch issues a
      // plain CREATE TABLE.
      if ("mysql".equals(databaseType)) {
        makeColumnNotNullMySqlSt.executeUpdate();
        try (Statement createPagesSumSt = connection.createStatement();) {
          createPagesSumSt.execute(
          "CREATE TABLE IF NOT EXISTS corporate_subscription_page_views ("
              + "    subscriptionId int(11),"
              + "    pageViews bigInt(20) NOT NULL,"
              + "    PRIMARY KEY (subscriptionId),"
              + "    FOREIGN KEY (subscriptionId) REFERENCES user_subscriptions(id)"
              + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;");
        }
      } else {
        makeColumnNotNullPostgreSqlSt.executeUpdate();
        try (Statement createPagesSumSt = connection.createStatement();) {
          createPagesSumSt.execute(
            "CREATE TABLE corporate_subscription_page_views ("
                + "    subscriptionId int,"
                + "    pageViews bigInt NOT NULL,"
                + "    PRIMARY KEY (subscriptionId),"
                + "    FOREIGN KEY (subscriptionId) REFERENCES user_subscriptions(id)"
                + ");");
        }
      }
    } catch (SQLException exception) {
      throw new MigrationException("Failed to execute script", exception);
    }
  }
}
