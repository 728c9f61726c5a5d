package com.valtevik.feedback.migration.postgres;

import com.valtevik.feedback.migration.JavaMigrationAdapter;
import com.valtevik.feedback.migration.UserDeletedMigration;

import org.flywaydb.core.api.MigrationVersion;

/**
 * Add the deleted user and modify the user table. 
 */
public class V1_2__AddDeletedUserAndModifyUserTable extends JavaMigrationAdapter {
  /**
   * The migration checksum.
   */
  private static final int MIGRATION_CHECKSUM = 1001 ;
  /**
   * Database type.
   */
  private static final String POSTGRES_DATABASE_TYPE = "postgres";
  
  /**
   * Constructor.
   */
  public V1_2__AddDeletedUserAndModifyUserTable() {
    // Postgres version 1.2, checksum 1001. It reuses the UserDeletedMigration of the mysql 2.9
    // migration, with the "postgres" type.
    super(MigrationVersion.fromVersion("1.2"), "Add deleted user and modify user table", 
        MIGRATION_CHECKSUM, new UserDeletedMigration(POSTGRES_DATABASE_TYPE));
  }
}
