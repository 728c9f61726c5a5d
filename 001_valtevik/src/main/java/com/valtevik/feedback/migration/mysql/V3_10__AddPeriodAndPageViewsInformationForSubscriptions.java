/*
 * Registers the MySQL version 3.10 migration with checksum 1004 through the JavaMigrationAdapter
 * constructor. The work is done by a SubscriptionEndDateMigration built for the "mysql" database
 * type, and the postgres package has a class of the same name that passes "postgres".
 */
package com.valtevik.feedback.migration.mysql;

import com.valtevik.feedback.migration.JavaMigrationAdapter;
import com.valtevik.feedback.migration.SubscriptionEndDateMigration;

import org.flywaydb.core.api.MigrationVersion;

/**
 * Add period and page views information for subscriptions. 
 */
public class V3_10__AddPeriodAndPageViewsInformationForSubscriptions extends JavaMigrationAdapter {
  /**
   * The database type.
   */
  private static final String MYSQL_DATABASE_TYPE = "mysql";
  
  /**
   * The migration checksum.
   */
  public static final int MIGRATION_CHECKSUM = 1004;
  
  /**
   * Constructor.
   */
  public V3_10__AddPeriodAndPageViewsInformationForSubscriptions() {
    // Flyway compares version parts numerically, so 3.10 ranks above 3.9 instead of sitting
    // between 3.1 and 3.2.
    super(MigrationVersion.fromVersion("3.10"), 
        "Add period and page views information for subscriptions", 
        MIGRATION_CHECKSUM, new SubscriptionEndDateMigration(MYSQL_DATABASE_TYPE));
  }
}
