package com.valtevik.feedback.database.config;

import java.util.Properties;

/**
 * Represents a database profile configuration. The profile will contain the profile name and a set of 
 * database connection related properties (database url, password, etc).
 * 
 *
 */
public class DatabaseProfile {

  /**
   * Profile name.
   */
  private String profileName;

  /**
   * Database properties.
   */
  private Properties properties;

  /**
   * Constructor.
   * 
   * @param profileName The database profile name.
   * @param properties The properties used to configure database connection.
   */
  public DatabaseProfile(String profileName, Properties properties) {
    this.profileName = profileName;
    // Stored as given, not copied. getProperties returns this same object, so a change made
    // through either reference is seen by both.
    this.properties = properties;
  }

  /**
   * Return the database profile name.
   * 
   * @return the profile name
   */
  public String getProfileName() {
    return profileName;
  }

  /**
   * Return the properties used to configure the database connection.
   * 
   * @return the database properties
   */
  public Properties getProperties() {
    return properties;
  }
}
