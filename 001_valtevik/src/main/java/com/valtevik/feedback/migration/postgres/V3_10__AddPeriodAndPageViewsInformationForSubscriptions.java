/*
 * Registers the PostgreSQL version 3.10 migration with checksum 1002, building
 * SubscriptionEndDateMigration with the "postgres" value held in MYSQL_DATABASE_TYPE.
 */
package com.valtevik.feedback.migration.postgres;

import com.valtevik.feedback.migration.JavaMigrationAdapter;
import com.valtevik.feedback.migration.SubscriptionEndDateMigration;

import org.flywaydb.core.api.MigrationVersion;

public class V3_10__AddPeriodAndPageViewsInformationForSubscriptions extends JavaMigrationAdapter {
  /**
   * The database type.
   */
  private static final String MYSQL_DATABASE_TYPE = "postgres";
  
  /**
   * The migration checksum.
   */
  public static final int MIGRATION_CHECKSUM = 1002;
  
  /**
   * Constructor.
   */
  public V3_10__AddPeriodAndPageViewsInformationForSubscriptions() {
    // Version, description and migration class match the mysql-package twin; only the database
    // type string and the checksum differ, so a change here usually belongs there too.
    super(MigrationVersion.fromVersion("3.10"), 
        "Add period and page views information for subscriptions", 
        MIGRATION_CHECKSUM, new SubscriptionEndDateMigration(MYSQL_DATABASE_TYPE));
  }
}
