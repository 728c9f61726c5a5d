package com.valtevik.feedback.database.configuration;

import static com.valtevik.feedback.database.dbtype.DatabaseConstants.FLYWAY_HISTORY_TABLE;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.MYSQL_CLOUD_MIGRATION_LOCATION;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.MYSQL_COMMON_MIGRATION_LOCATION;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.MYSQL_ENTERPRISE_MIGRATION_LOCATION;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.MYSQL_MIGRATION_PACKAGE;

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

/**
 * Flyway configuration.
 * Used to run migrations on the MySQL database at start-up.
 *
 */
@Configuration
@Import(DataSourceConfiguration.class)
@Profile("mysql")
public class FlywayConfigurationMySQL {
  private static final String LEGACY_WEBHELP_TABLE = "webhelp";
  private static final String LEGACY_USERS_TABLE = "users";
  private static final String LEGACY_COMMENTS_TABLE = "comments";
  private static final Logger LOGGER = LoggerFactory.getLogger(FlywayConfigurationMySQL.class);

  /**
   * The locations come from whichever "locations" bean the cloud profile selects.
   */
  @Bean("flyway")
  public Flyway flyway(DataSource ds, FlywayMigrationLocations locations) {
    LOGGER.debug("Creating flyway configuration");
    FluentConfiguration flywayConfig = Flyway.configure();
    flywayConfig.dataSource(ds);
    flywayConfig.locations(locations.getLocations());
    flywayConfig.table(FLYWAY_HISTORY_TABLE);
    return flywayConfig.load();
  }
  
  @Bean ("locations")
  @Profile("cloud")
  public FlywayMigrationLocations getCloudFlywayLocations() {
    // Order: common scripts, then cloud scripts, then Java migrations in the package.
    String[] locations = new String[] {MYSQL_COMMON_MIGRATION_LOCATION, MYSQL_CLOUD_MIGRATION_LOCATION, MYSQL_MIGRATION_PACKAGE};
    return new FlywayMigrationLocations(locations);
  }
  
  @Bean ("locations")
  @Profile("!cloud")
  public FlywayMigrationLocations getEnterpriseFlywayLocations() {
    // Same order as the cloud list, with enterprise scripts in place of cloud scripts.
    String[] locations = new String[] {MYSQL_COMMON_MIGRATION_LOCATION, MYSQL_ENTERPRISE_MIGRATION_LOCATION, MYSQL_MIGRATION_PACKAGE};
    return new FlywayMigrationLocations(locations);
  }

  @Bean("flywayMigrationStrategy")
  public FlywayMigrationStrategy flywayMigrationStrategy(DataSource ds) {
    // Order: an optional baseline, then repair, then migrate. A baseline is applied only when
    // legacy tables exist without a history table, so migrate does not re-create the legacy
    // schema.
    return flyway -> {
      String sql = "select TABLE_NAME from information_schema.tables where TABLE_SCHEMA = ?";
      try (Connection connection = ds.getConnection();
          PreparedStatement statement = connection.prepareStatement(sql)) {
        // In MySQL the catalog is the current database, so only its tables are listed.
        statement.setString(1, connection.getCatalog());
        try(ResultSet result = statement.executeQuery()){
          if (isEmptyDatabase(result)) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("Apply Flyway baseline.");
            }
            flyway.baseline();
          }
        }
      } catch (SQLException e) {
        if (LOGGER.isErrorEnabled()) {
          LOGGER.error("Cannot migrate database", e);
        }
        // An SQLException aborts start-up, and repair and migrate are not run.
        throw new BeanCreationException(e.getMessage(), e);
      }
      flyway.repair();
      flyway.migrate();
    };
  }

  @Bean("flywayInitializer")
  public FlywayMigrationInitializer flywayInitializer(Flyway flyway, DataSource ds) {
    LOGGER.debug("Creating flyway migration initializer.");
    // Calling the bean method inside a @Configuration class returns the managed bean, not a new
    // instance.
    return new FlywayMigrationInitializer(flyway, flywayMigrationStrategy(ds));
  }

  /**
   * Determines whether a Flyway baseline must be applied to the database.
   * 
   * @param result The result set from querying the database for table names
   * @return true if the database contains legacy tables and has no Flyway history table
   * @throws SQLException if the result set cannot be read
   */
  private static boolean isEmptyDatabase(ResultSet result) throws SQLException {
    // A return value of true means a baseline is needed, despite the method name. An empty
    // database leaves isEmpty true, so no baseline is applied.
    boolean isEmpty = true;
    boolean isFlywayDatabase = false;
    while(result.next()) {
      String tableName =  result.getString("TABLE_NAME");
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(MessageFormat.format("table name: {0}.", tableName));
      }
      if(FLYWAY_HISTORY_TABLE.equals(tableName)) {
        isFlywayDatabase = true;
      }
      isEmpty = isEmpty && isNotLegacyTable(tableName);
      // Stops reading once both a legacy table and the history table have been seen.
      if(!isEmpty && isFlywayDatabase) {
        break;
      }
    }
    if(LOGGER.isDebugEnabled()) {
      LOGGER.debug(MessageFormat.format("Empty database: {0}.", isEmpty));
      LOGGER.debug(MessageFormat.format("Database has Flyway migrations: {0}", isFlywayDatabase));
    }
    return !isEmpty && !isFlywayDatabase;
  }

  /**
   * Checks if a table is not part of the legacy database.
   * 
   * @param tableName The name of the table to check.
   * @return true if the given table is not part of the legacy database
   */
  private static boolean isNotLegacyTable(String tableName) {
    boolean isNotLegacyTable = true;
    // The match is exact and case-sensitive against comments, users and webhelp.
    if(LEGACY_COMMENTS_TABLE.equals(tableName) || LEGACY_USERS_TABLE.equals(tableName) || LEGACY_WEBHELP_TABLE.equals(tableName)) {
      isNotLegacyTable = false;
    }
    return isNotLegacyTable;
  }
}
