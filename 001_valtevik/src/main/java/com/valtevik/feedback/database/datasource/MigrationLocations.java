/*
 * Holds the Flyway migration paths as one injectable bean; the array is stored and returned as
 * given.
 */
package com.valtevik.feedback.database.datasource;

public class MigrationLocations {

  private String[] locations;

  public MigrationLocations(String[] locations) {
    this.locations = locations;
  }

  public String[] getLocations() {
    return locations;
  }

}
