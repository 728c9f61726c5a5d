/*
 * Under the mysql profile, builds a Flyway instance and wraps it in a FlywayMigrationInitializer
 * with a custom startup strategy. The Flyway instance takes its migration folders from a
 * MigrationLocations bean chosen by the cloud profile. The strategy lists the tables of the
 * connection's catalog. If any of users, comments or webhelp is present and flyway_schema_history
 * is absent, it baselines first, then runs repair and migrate. A SQL error while listing the
 * tables aborts startup before any Flyway command runs.
 */
package com.valtevik.feedback.database.datasource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationInitializer;
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationStrategy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@Import({ DataSourceConfig.class })
@Profile("mysql")
public class MysqlFlywayConfig {

  // These are the three table names that, when found without a Flyway history table, trigger a
  // baseline.
  private static final String webhelpTable = "webhelp";
  private static final String usersTable = "users";
  private static final String commentsTable = "comments";

  private static final Logger logger = LoggerFactory.getLogger(MysqlFlywayConfig.class);

  @Bean("flyway")
  public Flyway flyway(DataSource dataSource, MigrationLocations locations) {
    logger.debug("Creating flyway configuration");

    FluentConfiguration fluentConfiguration = Flyway.configure();
    fluentConfiguration.dataSource(dataSource);
    // The folder list comes from whichever MigrationLocations bean the cloud profile activates.
    fluentConfiguration.locations(locations.getLocations());

    // isDatabaseEmpty looks for this same history table name.
    fluentConfiguration.table("flyway_schema_history");
    return fluentConfiguration.load();
  }

  // The two location beans share the name "locations" and have opposite profile conditions, so
  // exactly one exists; they differ only in the middle folder.
  @Bean("locations")
  @Profile("cloud")
  public MigrationLocations cloudLocations() {
    return new MigrationLocations(new String[] { "db/migration/mysql/common/",
        "db/migration/mysql/cloud/", "com/valtevik/feedback/migration/mysql/"});
  }

  @Bean("locations")
  @Profile("!cloud")
  public MigrationLocations enterpriseLocations() {
    return new MigrationLocations(new String[] { "db/migration/mysql/common/",
        "db/migration/mysql/enterprise/", "com/valtevik/feedback/migration/mysql/" });
  }

  @Bean("flywayMigrationStrategy")
  public FlywayMigrationStrategy flywayMigrationStrategy(DataSource dataSource) {

    return (flyway) -> {
      // TABLE_SCHEMA is compared with the connection's catalog, so only the tables of the
      // connected database are listed.
      String query = "select TABLE_NAME from information_schema.tables where TABLE_SCHEMA = ?";
      try (Connection connection = dataSource.getConnection();
          PreparedStatement statement = connection.prepareStatement(query);) {
        statement.setString(1, connection.getCatalog());

        try (ResultSet resultSet = statement.executeQuery();) {
          // A true result here means a baseline is needed: known tables exist and there is no
          // history table.
          if (isDatabaseEmpty(resultSet)) {
            if (logger.isDebugEnabled()) {
              logger.debug("Apply Flyway baseline.");
            }
            // Writes a baseline entry into the history table so that the following migrate starts
            // from the existing schema.
            flyway.baseline();
          }
        }
      } catch (SQLException sqlException) {
        if (logger.isErrorEnabled()) {
          logger.error("Cannot migrate database", sqlException);
        }
        // Rethrowing as BeanCreationException makes context startup fail, and repair and migrate
        // are skipped.
        throw new BeanCreationException(sqlException.getMessage(), sqlException);
      }

      // Runs on every start before migrate and realigns the history table with the migrations
      // found in the locations.
      flyway.repair();
      flyway.migrate();
    };
  }

  @Bean("flywayInitializer")
  public FlywayMigrationInitializer flywayInitializer(Flyway flyway, DataSource dataSource) {
    logger.debug("Creating flyway migration initializer.");
    // This calls the @Bean method directly; in a proxied @Configuration class that returns the
    // container's strategy bean rather than a new one.
    return new FlywayMigrationInitializer(flyway, flywayMigrationStrategy(dataSource));
  }

  /**
   * @Description Check if a Flyway baseline has to be applied. This is the case
   *              when the database contains tables from a previous release of
   *              the Feedback and there is no flyway schema history table.
   *
   * @param resultSet a result set with table names of the database.
   * @return true if a baseline is needed and false otherwise.
   * @throws SQLException if the result set cannot be read.
   */
  private static boolean isDatabaseEmpty(ResultSet resultSet) throws SQLException {
    // This stays true only while every table seen is outside the known three, so an empty schema
    // keeps it true.
    boolean baseline = true;
    boolean flywayMigrations = false;
    while (resultSet.next()) {
      String tableName = resultSet.getString("TABLE_NAME");
      if (logger.isDebugEnabled()) {
        logger.debug(MessageFormat.format("table name: {0}.", tableName));
      }
      if ("flyway_schema_history".equals(tableName)) {
        flywayMigrations = true;
      }
      // Once a known table appears, baseline is false for the rest of the loop.
      baseline = baseline && isForeignTable(tableName);
      // When both flags are settled, no later row can change the result, so the scan stops early.
      if (!baseline && flywayMigrations) {
        break;
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug(MessageFormat.format("Empty database: {0}.", baseline));
      logger.debug(
          MessageFormat.format("Database has Flyway migrations: {0}",
              flywayMigrations));
    }
    // Worked examples: tables {users, orders} give baseline false and no history, so the method
    // returns true and a baseline is applied. {users, flyway_schema_history} returns false. An
    // empty schema also returns false, so migrate builds it from scratch.
    return !baseline && !flywayMigrations;
  }

  /**
   * Tells whether a table does not belong to a previous release of the Feedback.
   */
  private static boolean isForeignTable(String tableName) {
    // The match is exact and case-sensitive against the three constants.
    boolean foreignTable = true;
    if (commentsTable.equals(tableName) || usersTable.equals(tableName)
        || webhelpTable.equals(tableName)) {
      foreignTable = false;
    }
    return foreignTable;
  }
}
