package com.valtevik.feedback.migration.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility to query for the values of a certain column in a query.
 */
public class ColumnValueReader {
  /**
   * The name of the column whose values must be read.
   */
  private String columnName;
  
  /**
   * Constructor with column name parameter.
   * 
   * @param columnName The column name.
   */
  public ColumnValueReader(String columnName) {
    this.columnName = columnName;
  }
  
  /**
   * Read the values of a certain column from the given prepared statement.
   * 
   * @param preparedStatement The prepared statement whose values must be read.
   * 
   * @return A list of values for the given column from the given query.
   * 
   * @throws SQLException
   */
  public List<String> readColumnValues(PreparedStatement preparedStatement) throws SQLException {
    // An empty result gives an empty list, never null.
    List<String> columnValues = new ArrayList<String>();
    
    try (ResultSet resultSet = preparedStatement.executeQuery();) {
      // first() needs a scrollable result set; on a forward-only one JDBC throws.
      if(resultSet.first()) {
        do {
          String currentColumnValue = resultSet.getString(columnName);
          // SQL NULL values are skipped, so the list can be shorter than the number of rows.
          if (currentColumnValue != null) {
            columnValues.add(currentColumnValue);
          }
        } while (resultSet.next());
      }
    }
    return columnValues;
  }
}
