/*
 * Registers a version 2.8 Java migration with checksum 1002 through the JavaMigrationAdapter
 * constructor, handing the data work to a new CommentDateMigration.
 */
package com.valtevik.feedback.migration.mysql;

import com.valtevik.feedback.migration.CommentDateMigration;
import com.valtevik.feedback.migration.JavaMigrationAdapter;

import org.flywaydb.core.api.MigrationVersion;

/**
 * Convert the "date" field from timestamp to BIGINT.
 */
public class V2_8__StoreCommentsCreationDateAsBigInt extends JavaMigrationAdapter {
  /**
   * The migration checksum.
   */
  public static final int MIGRATION_CHECKSUM = 1002;
  
  /**
   * Constructor.
   */
  public V2_8__StoreCommentsCreationDateAsBigInt() {
    // Flyway compares the parts of "2.8" numerically, so this runs after 2.1 and before 2.9.
    super(MigrationVersion.fromVersion("2.8"), 
        "Convert \"date\" field from timestamp to BIGINT", MIGRATION_CHECKSUM, 
        new CommentDateMigration());
  }
}
