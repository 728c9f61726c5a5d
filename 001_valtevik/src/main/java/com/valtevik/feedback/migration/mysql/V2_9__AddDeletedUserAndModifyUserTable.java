package com.valtevik.feedback.migration.mysql;

import com.valtevik.feedback.migration.JavaMigrationAdapter;
import com.valtevik.feedback.migration.UserDeletedMigration;

import org.flywaydb.core.api.MigrationVersion;

/**
 * Add the deleted user and modify the user table. 
 */
public class V2_9__AddDeletedUserAndModifyUserTable extends JavaMigrationAdapter {
  /**
   * The database type.
   */
  private static final String MYSQL_DATABASE_TYPE = "mysql";
  
  /**
   * The migration checksum.
   */
  public static final int MIGRATION_CHECKSUM = 1003;
  
  /**
   * Constructor.
   */
  public V2_9__AddDeletedUserAndModifyUserTable() {
    // Version 2.9, checksum 1003. UserDeletedMigration receives "mysql" here, and the postgres 1.2
    // migration uses it with "postgres".
    super(MigrationVersion.fromVersion("2.9"), "Add deleted user and modify user table", 
        MIGRATION_CHECKSUM, new UserDeletedMigration(MYSQL_DATABASE_TYPE));
  }
}
