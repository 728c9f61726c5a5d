package com.valtevik.feedback.migration.mysql;

import com.valtevik.feedback.migration.JavaMigrationAdapter;
import com.valtevik.feedback.migration.WebhelpProductMigration;

import org.flywaydb.core.api.MigrationVersion;

/**
 * Populates the new tables. 
 */
public class V2_1__PopulateNewTables extends JavaMigrationAdapter {
  /**
   * The migration checksum.
   */
  public static final int MIGRATION_CHECKSUM = 1000;
  
  /**
   * Constructor.
   */
  public V2_1__PopulateNewTables() {
    // Version 2.1 with the fixed checksum 1000; the population work is done by
    // WebhelpProductMigration.
    super(MigrationVersion.fromVersion("2.1"), "Populate the new tables.", MIGRATION_CHECKSUM, 
        new WebhelpProductMigration());
  }
}
