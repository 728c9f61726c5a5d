package com.valtevik.feedback.migration;

import org.flywaydb.core.api.migration.Context;

/**
 * Class that models all logic that must be guarded by a database migration script.
 *
 */
public interface Migration {
  
  /**
   * Perform the migration.
   * 
   * @param flywayContext Flyway context in which the migration executes.
   */
  void migrate(Context flywayContext) throws MigrationException;
}
