/*
 * Wraps a Migration as a Flyway JavaMigration. Flyway reads the version, description and checksum
 * fixed at construction, then calls migrate, which hands Flyway's Context to the wrapped
 * migration. Every instance reports that it can run inside a transaction.
 */
package com.valtevik.feedback.migration;

import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.migration.Context;
import org.flywaydb.core.api.migration.JavaMigration;

/**
 * A Flyway Java migration with a given version, description and checksum, whose work is done by a
 * {@link Migration}.
 */
public class JavaMigrationAdapter implements JavaMigration {

  private final MigrationVersion version;

  private final String description;

  private final int checksum;

  private final Migration migration;

  public JavaMigrationAdapter(MigrationVersion version, String description, int checksum, Migration migration) {
    this.version = version;
    this.description = description;
    this.checksum = checksum;
    this.migration = migration;
  }

  @Override
  public MigrationVersion getVersion() {
    return version;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Integer getChecksum() {
    // The int is boxed into the Integer that Flyway expects, so the checksum is never null.
    return checksum;
  }

  @Override
  public boolean canExecuteInTransaction() {
    // Returning true lets Flyway run the migration inside a transaction.
    return true;
  }

  @Override
  public void migrate(Context context) throws Exception {
    migration.migrate(context);
  }
}
