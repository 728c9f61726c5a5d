/*
 * Under the postgres profile, builds a Flyway instance with fixed migration locations and the
 * history table flyway_schema_history. It wraps that instance in an initializer whose strategy
 * only calls migrate, with no baseline check and no repair. The initializer gets the strategy by
 * calling the @Bean method directly, and in a proxied configuration class that call yields the
 * container's bean.
 */
package com.valtevik.feedback.database.datasource;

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
@Import({ DataSourceConfig.class })
@Profile("postgres")
public class PostgresFlywayConfig {

  private static final Logger logger = LoggerFactory.getLogger(PostgresFlywayConfig.class);

  @Bean("flyway")
  public Flyway flyway(DataSource dataSource) {
    logger.debug("Creating flyway configuration.");

    FluentConfiguration fluentConfiguration = Flyway.configure();
    fluentConfiguration.dataSource(dataSource);
    // The first location holds SQL scripts and the second is the package scanned for Java-based
    // migrations.
    fluentConfiguration.locations("db/migration/postgres/",
      "com/valtevik/feedback/migration/postgres/");

    fluentConfiguration.table("flyway_schema_history");
    return fluentConfiguration.load();
  }

  @Bean("flywayMigrationStrategy")
  public FlywayMigrationStrategy flywayMigrationStrategy(DataSource dataSource) {
    // Unlike the MySQL strategy, an existing schema without a history table is not baselined here,
    // so migrate runs against it as is.
    return flyway -> {
      flyway.migrate();
    };
  }

  @Bean("flywayInitializer")
  public FlywayMigrationInitializer flywayInitializer(Flyway flyway, DataSource dataSource) {
    logger.debug("Creating flyway migration initializer.");
    return new FlywayMigrationInitializer(flyway, flywayMigrationStrategy(dataSource));
  }
}
