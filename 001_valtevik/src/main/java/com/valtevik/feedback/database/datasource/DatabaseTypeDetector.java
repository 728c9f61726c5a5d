/*
 * Opens one connection from the given data source, reads the product name from its JDBC metadata
 * and maps that name through DatabaseType.fromName. A connection failure is only logged, so the
 * lookup then runs with a null name and the caller gets whatever fromName returns for null. Any
 * NOT_SUPPORTED result also logs a warning.
 */
package com.valtevik.feedback.database.datasource;

import com.valtevik.feedback.database.config.DatabaseType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseTypeDetector {

  private static final Logger logger = LoggerFactory.getLogger(DatabaseTypeDetector.class);

  /**
   * Returns the type of the database.
   * 
   * @return database type
   */
  public static DatabaseType detectDatabaseType(DataSource dataSource) {
    // This stays null if getting the connection or its metadata throws.
    String databaseProductName = null;

    // Try-with-resources closes the connection even when reading the metadata fails.
    try (Connection connection = dataSource.getConnection()) {
      DatabaseMetaData databaseMetaData = connection.getMetaData();
      databaseProductName = databaseMetaData.getDatabaseProductName();

    } catch (SQLException exception) {
      logger.warn("Connection to the databse could not be fetched.", exception);
    }

    DatabaseType databaseType = DatabaseType.fromName(databaseProductName);
    if (databaseType == DatabaseType.NOT_SUPPORTED) {
      logger.warn("No matching databse type found");
    }

    return databaseType;
  }
  
}
