/*
 * Under the postgres profile, builds the Flyway instance over whichever dataSource bean
 * DataSourceConfiguration created, and runs its migrations at start-up through a
 * FlywayMigrationInitializer. The flyway bean sets where migrations are found and which history
 * table is used. The strategy bean decides what runs, and the initializer ties the two together.
 */
package com.valtevik.feedback.database.configuration;

import static com.valtevik.feedback.database.dbtype.DatabaseConstants.FLYWAY_HISTORY_TABLE;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.POSTGRES_MIGRATION_LOCATION;
import static com.valtevik.feedback.database.dbtype.DatabaseConstants.POSTGRES_MIGRATION_PACKAGE;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationInitializer;
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationStrategy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@Import(DataSourceConfiguration.class)
@Profile("postgres")
public class FlywayConfigurationPostgres {
  private static final Logger LOGGER = LoggerFactory.getLogger(FlywayConfigurationPostgres.class);

  @Bean("flyway")
  public Flyway flyway(DataSource ds) {
    LOGGER.debug("Creating flyway configuration.");
    FluentConfiguration flywayConfig = Flyway.configure();
    flywayConfig.dataSource(ds);
    // Both the PostgreSQL SQL script folder and the Java migration package are scanned, and
    // history is kept in the same table name the MySQL setup uses.
    flywayConfig.locations(POSTGRES_MIGRATION_LOCATION, POSTGRES_MIGRATION_PACKAGE);
    flywayConfig.table(FLYWAY_HISTORY_TABLE);
    return flywayConfig.load();
  }

  @Bean("flywayMigrationStrategy")
  public FlywayMigrationStrategy flywayMigrationStrategy(DataSource ds) {
    return flyway -> {
      // Only migrate runs here; unlike the MySQL strategy, there is no check for legacy tables and
      // no baseline or repair step first.
      flyway.migrate();
    };
  }

  @Bean("flywayInitializer")
  public FlywayMigrationInitializer flywayInitializer(Flyway flyway, DataSource ds) {
    LOGGER.debug("Creating flyway migration initializer.");
    // Hands the strategy from this class to the initializer, so migrate is called on the flyway
    // bean when the initializer bean is set up.
    return new FlywayMigrationInitializer(flyway, flywayMigrationStrategy(ds));
  }
}
