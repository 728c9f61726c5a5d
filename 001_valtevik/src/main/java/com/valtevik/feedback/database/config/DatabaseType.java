package com.valtevik.feedback.database.config;

/**
 * Represents a database type.
 * 
 *
 */
public enum DatabaseType {
  /**
   * Postgres database type.
   */
  POSTGRES, 
  /**
   * MySQL database type.
   */
  MYSQL,
  
  /**
   * Default value when the database is not supported.
   */
  NOT_SUPPORTED;
  
  /**
   * Return DatabaseType from a given string. 
   * 
   * @param databaseTypeString the string representing a database type.
   * @return the DatabaseType instance
   */
  public static DatabaseType fromName(String databaseTypeString) {
    // Input that matches no branch, including null, yields NOT_SUPPORTED. Both "postgres" and
    // "postgresql" give POSTGRES. Comparison ignores case, so "MySQL" gives MYSQL.
    DatabaseType databaseType = NOT_SUPPORTED;
    if ("postgres".equalsIgnoreCase(databaseTypeString) || "postgresql".equalsIgnoreCase(databaseTypeString)) {
      databaseType = DatabaseType.POSTGRES;
    } else if ("mysql".equalsIgnoreCase(databaseTypeString)) {
      databaseType = DatabaseType.MYSQL;
    }
    return databaseType;
  }
}
