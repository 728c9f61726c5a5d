package com.valtevik.feedback.database.configuration;

/**
 * Object to define flyway migration locations to scan for migration files
 * 
 *
 */
public class FlywayMigrationLocations {
  private String[] locations;

  public FlywayMigrationLocations(String[] locations) {
    // The array is stored and returned without copying, so changes made by the holder reach the
    // Flyway configuration.
    this.locations = locations;
  }
  
  /**
   * @return an array containing the locations to be scanned for flyway migration scripts
   */
  public String[] getLocations() {
    return this.locations;
  }

}
